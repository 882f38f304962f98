/*
 * Holds one lookup result: street fields, Double coordinates, content and image paths, an array of
 * BienesRaicesC records, and the Exitosa and Mensaje status pair.
 */
package io.braneren.toctoc.com.models;

public class BuscarBienRaiz {
    public String Id;
    public String Calle;
    public String NroCalle;
    public Double Latitud;
    public Double Longitud;
    public String RutaContenido;
    public String Comuna;
    public String ImagenStreetView;
    /**
     * Shares the record type from ComentariosBienesRaices, so a field change there applies here
     * too.
     */
    public ComentariosBienesRaices.BienesRaicesC[] BienesRaices;
    public String Mensaje;
    public Boolean Exitosa;

    public static class BienRaizTipo {
        public Double IdBienRaiz;
        public String RolPropiedad;
        public String PrecioValorizacion;
        public String Region;
        public String Comuna;
        public String Direccion;
        public String ImagenStreetView;
        public String HistoriaConstruccion;
    }
}
