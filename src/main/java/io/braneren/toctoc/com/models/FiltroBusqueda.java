/*
 * Holds search criteria plus sort and view flags, with helpers that keep paired flags in step. The
 * Corredor and Particular flags for used sale and for rent are set together and read as one value.
 * Nullable Booleans are read as false when absent.
 */
package io.braneren.toctoc.com.models;

public class FiltroBusqueda {
    public String Calle;
    public Integer CantidadBanosDesde;
    public Integer CantidadBanosHasta;
    public Integer CantidadDormitoriosDesde;
    public Integer CantidadDormitoriosHasta;
    public String Comuna;
    public String CoordenadasDibujo;
    public String CoordenadasLista;
    public String CoordenadasMapa;
    public Boolean EsBusquedaAvanzada;
    public Boolean EsBusquedaTexto;
    public Boolean EsBusquedaValida;
    public Boolean EsPrimeraBusquedaMapa;
    public Boolean EsRectanguloDibujo;
    public Boolean EsVistaLista;
    public Integer IdBusquedaUsuario;
    /**
     * IdComuna and IdRegion are typed Number, so any numeric subclass fits and readers must
     * convert explicitly.
     */
    public Number IdComuna;
    public Integer IdMoneda;
    public Number IdRegion;
    public Integer IdTipoPropiedad;
    public String Latitud;
    public String Longitud;
    public Boolean NoEnVenta;
    public Integer NroZoomMapa;
    public Boolean NuevoEnVenta;
    public String Numero;
    public String NumeroPagina;
    public Boolean OportunidadArriendos;
    public Boolean OportunidadUsados;
    public Boolean OrdenarDesc;
    public Boolean OrdernarPorFechaPublicacion;
    public Boolean OrdernarPorPrecio;
    public Boolean OrdernarPorSuperficie;
    public String PrecioDesde;
    public String PrecioHasta;
    public String Region;
    public String SuperficieDesde;
    public String SuperficieHasta;
    public String TextoBusqueda;
    public String TextoComuna;
    public Boolean TieneUltimasVentas;
    public String UsoGoogle;
    public String ViewPort;

    public Boolean UsadoEnVentaCorredor;
    public Boolean UsadoEnVentaParticular;
    public Boolean ArriendoCorredor;
    public Boolean ArriendoParticular;

    /**
     * These five start as "0", so they are not null on a fresh instance.
     */
    public String PrecioVenta = "0";
    public String PrecioArriendo = "0";
    public String TerrazaM2 = "0";
    public String ConstruidoM2 = "0";
    public String TerrenoM2 = "0";

    public void setUsadoEnVenta(boolean v) {
        UsadoEnVentaParticular = v;
        UsadoEnVentaCorredor   = v;
    }

    public void setArriendo(boolean v) {
        ArriendoCorredor   = v;
        ArriendoParticular = v;
    }

    public boolean getUsadoEnVenta() {
        // True only when both flags are non-null and true. Example: Corredor true with Particular
        // null gives false, so setting one field directly does not turn the pair on.
        return UsadoEnVentaCorredor != null && UsadoEnVentaParticular != null &&
               UsadoEnVentaCorredor && UsadoEnVentaParticular;
    }

    public boolean getArriendo() {
        return ArriendoCorredor != null && ArriendoParticular != null &&
                ArriendoCorredor && ArriendoParticular;
    }

    public boolean getNoEnVenta() {
        // Maps null to false so callers get a primitive boolean.
        return this.NoEnVenta == null ? false : this.NoEnVenta;
    }

    public boolean getNuevoEnVenta() {
        return this.NuevoEnVenta == null ? false : this.NuevoEnVenta;
    }
}
