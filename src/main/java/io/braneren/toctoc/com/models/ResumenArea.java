/*
 * Holds an area summary result: a success flag, a message, and per property type the counts,
 * summed area and value, and average price and size figures.
 */
package io.braneren.toctoc.com.models;

public class ResumenArea {
    public EstadisticasPropiedades[] EstadisticasPropiedad;
    public Boolean Exitosa;
    public String Mensaje;

    public static class EstadisticasPropiedades {
        public String TipoPropiedad;
        public Integer SumaPropiedades;
        public Integer SumaMetrosConst;
        public Integer SumaValorizacion;
        public Integer PrecioMetro;
        public Integer PrecioPromedio;
        public Integer MetrajePromedio;
        public Integer IdTipoPropiedad;
    }
}
