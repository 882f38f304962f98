/*
 * Holds a user's saved searches, each with its FiltroBusqueda, its owner User, dates as Strings
 * and alert settings, plus the Exitosa and Mensaje pair.
 */
package io.braneren.toctoc.com.models;

public class BusquedaZona {
    public static class BusquedasUsuario {
        public String Id;

        public String Busqueda;
        public FiltroBusqueda FiltroBusqueda;

        public String Nombre;
        /**
         * Primitive int, so these two read 0 when never set, unlike the boxed fields; the per-mail
         * count is a String instead.
         */
        public int CantidadPropiedadesPorAlerta;
        public int FrecuenciaEmail;

        public String FechaCreacion;
        public String FechaModificacion;
        public String FechaEnvioAlerta;
        public String FechaUltimaVisita;
        public String FechaEnvioCorreo;
        
        public Boolean FlagEliminado;
        
        public String CantidadPropiedadesPorCorreo;
       
        public User Usuario;
    }

    public BusquedasUsuario[] BusquedasUsuario;
    public Boolean Exitosa;
    public String Mensaje;    
}
