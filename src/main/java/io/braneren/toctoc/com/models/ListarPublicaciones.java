/*
 * Holds Publicaciones as PropiedadListada items with the Exitosa and Mensaje pair.
 */
package io.braneren.toctoc.com.models;

public class ListarPublicaciones {
    public PropiedadListada[] Publicaciones;

    public Boolean Exitosa;
    public String Mensaje;
}
