/*
 * Holds favourites as two PropiedadListada arrays, one for BienRaices and one for Propiedades,
 * with the Exitosa and Mensaje pair.
 */
package io.braneren.toctoc.com.models;

public class ListarFavoritos {
    public static class BienRaicesFavoritos {
        public Integer Id;
        public String Direccion;
        public Integer Baños;
        public Integer Dormitorios;
        public String TipoPropiedad;
        public Integer IdTipoPropiedad;
        public String PrecioDespliegue;
        public String RutaContenido;
        public Double MetrosConstruidosUtiles;
        public Double MetrosTotalesTerrazas;
        public String ImagenStreetView;
        public String FechaCreacion;
        public Integer IdTipoOperacion;
        public String Comuna;
        public Boolean EstaPublicada;
    }

    /**
     * This field holds PropiedadListada items, not the nested BienRaicesFavoritos class of the
     * same name, so the nested class's fields are not available through it.
     */
    public PropiedadListada[] BienRaicesFavoritos;
    public PropiedadListada[] PropiedadesFavoritos;

    public Boolean Exitosa;
    public String Mensaje;
}
