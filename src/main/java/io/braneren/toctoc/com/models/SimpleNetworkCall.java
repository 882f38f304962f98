package io.braneren.toctoc.com.models;

/***
 * Class used on network calls that don't have any shape of body response and only response with the result of the call
 */
public class SimpleNetworkCall {
    /**
     * Exitosa reports the outcome, and Mensaje carries the text that comes back with it.
     */
    public Boolean Exitosa;
    public String Mensaje;
}
