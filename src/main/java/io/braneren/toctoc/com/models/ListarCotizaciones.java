/*
 * Holds Cotizaciones as PropiedadListada items with the Exitosa and Mensaje pair.
 */
package io.braneren.toctoc.com.models;

public class ListarCotizaciones {
    public PropiedadListada[] Cotizaciones;

    public Boolean Exitosa;
    public String Mensaje;
}
