/*
 * Carries one listed property or real-estate item with its display fields and ids, plus a helper
 * that joins two arrays of them.
 */
package io.braneren.toctoc.com.models;

public class PropiedadListada{
    public Boolean EsPerfilEditor;
    public Integer IdBienRaiz;
    public Double Baños;
    public String TipoPropiedad;
    public String FechaCreacion;
    public String Direccion;
    public String NombrePropiedad;
    public String DatosPlanta;
    public String TipoOperacion;
    public String Comuna;
    public String ImagenPrincipal;
    public Double IdTipoPropiedad;
    public Double NumeroComentarios;
    public String PrecioValorizacion;
    public Double IdEstadoPropiedad;
    public String MetrosConstruidosUtiles;
    public String PrecioDespliegue;
    public String RutaContenido;
    public String MetrosTotalesTerrazas;
    public Double Id;
    public String EstadoPropiedad;
    public Integer IdPropiedad;
    public Double Dormitorios;
    public String ImagenPrincipalPropiedad;
    public Double IdTipoOperacion;
    public String ImagenStreetView;
    public Boolean EstaPublicada;
    public Boolean EsPropietario;

    /**
     * When one input is empty the other is returned itself, not a copy, so callers may share that
     * array. Otherwise a new array holds a then b; for example, lengths 3 and 2 give 5, with b at
     * indexes 3 and 4. A null array throws NullPointerException.
     */
    public static PropiedadListada[] concat(final PropiedadListada[] a, final PropiedadListada[] b) {
        final int alen = a.length;
        final int blen = b.length;
        if (alen == 0) return b;
        if (blen == 0) return a;

        final PropiedadListada[] result = new PropiedadListada[alen + blen];

        System.arraycopy(a, 0, result, 0, alen);
        System.arraycopy(b, 0, result, alen, blen);
        return result;
    }

}
