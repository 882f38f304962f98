/*
 * Turns a search Filter and the right-menu toggle array into the parameter set for
 * Network.BusquedaPropiedadesAvanzado. The constructor does all of the translation, and search
 * only forwards the stored fields together with the map rectangle corners. Fields the constructor
 * does not set keep their defaults: -1 for the numbers, false for the flags and 2 for currency.
 * entregaInmediata is never changed here.
 */
package io.braneren.toctoc.com.network.wrappers;

import android.content.Context;

import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;

public class BusquedaHelper {
    /**
     * These stay at -1 when the constructor gets a null Filter.
     */
    int cantidadBanos = -1, cantidadDormitorios = -1, precioDesde = -1, precioHasta = -1, superficieDesde = -1, superficieHasta = -1;
    /**
     * 2 is the code the constructor gives for "UF"; any other currency string becomes 1.
     */
    int tipoMoneda = 2;

    int idTipoPropiedad = -1;
    boolean enVenta = false, precioTocToc = false,
            enArriendo = false;
    int entregaInmediata = -1;
    int estadoPropiedad = -1;

    boolean incluyeBienesRaices = false;

    /**
     * The String constants are instance fields, so the constructor compares against them through
     * the filter object. A type of "Ambos", or any other unmatched value, leaves idTipoPropiedad
     * at -1.
     */
    public static class Filter {
        public final String __CASA__ = "Casa";
        public final String __DEPTO__ = "Departamento";
        public final String __AMBOS__ = "Ambos";

        public final String __UF__ = "UF";
        public final String __PESOS__ = "PESOS";

        public int precioMenor, precioMayor, mt2min, mt2max, bathsCount, roomCount;
        public String tipoPropiedad, tipoMoneda;

        public Filter(int precioMenor, int precioMayor, int mt2min, int mt2max, int bathsCount, int roomCount, String tipoPropiedad, String tipoMoneda) {
            this.precioMenor = precioMenor;
            this.precioMayor = precioMayor;
            this.mt2min = mt2min;
            this.mt2max = mt2max;
            this.bathsCount = bathsCount;
            this.roomCount = roomCount;
            this.tipoPropiedad = tipoPropiedad;
            this.tipoMoneda = tipoMoneda;
        }
    }

    /**
     * Positions in rightMenuStaus. The constructor reads up to index 7, so the array needs at
     * least 8 entries or it throws ArrayIndexOutOfBoundsException.
     */
    public static class Slider {
        public static int EnVentaNuevo = 0,
                EnVentaUsado = 1,
                Publicadas = 2,
                EnArriendo = 3,
                Todas = 4,
                Amigos = 5,
                UltimasVentas = 6,
                Oportunidades = 7;
    }

    /**
     * A non-null filter must have non-null tipoMoneda and tipoPropiedad, because equals is called
     * on both.
     */
    public BusquedaHelper(Filter filter, boolean[] rightMenuStaus) {

        if(filter != null) {
            this.precioDesde = filter.precioMenor;
            this.precioHasta = filter.precioMayor;
            this.superficieDesde = filter.mt2min;
            this.superficieHasta = filter.mt2max;
            this.cantidadBanos = filter.bathsCount;
            this.cantidadDormitorios = filter.roomCount;
            this.tipoMoneda = filter.tipoMoneda.equals(filter.__UF__) ? 2 : 1;

            if(filter.tipoPropiedad.equals(filter.__CASA__))
                this.idTipoPropiedad = 1;
            else if(filter.tipoPropiedad.equals(filter.__DEPTO__))
                this.idTipoPropiedad = 2;
        }

        if(rightMenuStaus[Slider.Publicadas])
            this.precioTocToc = true;

        // Any one of these four toggles is enough to set incluyeBienesRaices.
        if((rightMenuStaus[Slider.Todas]) ||
                (rightMenuStaus[Slider.Amigos]) ||
                (rightMenuStaus[Slider.UltimasVentas]) ||
                (rightMenuStaus[Slider.Oportunidades]))
            this.incluyeBienesRaices = true;

        if(rightMenuStaus[Slider.EnVentaNuevo] || rightMenuStaus[Slider.EnVentaUsado])
            this.enVenta = true;

        // estadoPropiedad is set only when exactly one of new and used is on: only new gives 1 and
        // only used gives 2. With both on, enVenta is true and estadoPropiedad stays -1.
        if(rightMenuStaus[Slider.EnVentaNuevo] && !rightMenuStaus[Slider.EnVentaUsado])
            this.estadoPropiedad = 1;

        if(!rightMenuStaus[Slider.EnVentaNuevo] && rightMenuStaus[Slider.EnVentaUsado])
            this.estadoPropiedad = 2;

        if(rightMenuStaus[Slider.EnArriendo]) {
            this.enArriendo = true;
        }
    }

    /**
     * The corner coordinates are passed through unchanged, in the order x1, y1, x2, y2.
     */
    public void search(Context context, double x1, double y1, double x2, double y2, Callback callback) {
        Network.BusquedaPropiedadesAvanzado(context, cantidadBanos, cantidadDormitorios,
                x1, y1, x2, y2,
                idTipoPropiedad, precioDesde, precioHasta,
                superficieDesde, superficieHasta, tipoMoneda,
                enVenta, enArriendo, entregaInmediata,
                estadoPropiedad, incluyeBienesRaices, precioTocToc, callback);
    }
}
