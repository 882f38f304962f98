/*
 * Sign-up result: success flag, message and the returned User.
 */
package io.braneren.toctoc.com.models;

public class SignUpUser {
    public Boolean Exitosa;
    public String Mensaje;
    public User Usuario;
}
