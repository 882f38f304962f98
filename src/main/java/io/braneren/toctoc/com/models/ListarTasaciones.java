/*
 * Holds Tasaciones as PropiedadListada items with the Exitosa and Mensaje pair.
 */
package io.braneren.toctoc.com.models;

public class ListarTasaciones {
    public PropiedadListada[] Tasaciones;

    public Boolean Exitosa;
    public String Mensaje;
}
