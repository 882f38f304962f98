/*
 * Holds a map search result: Propiedad items, BienRaiz records that supply their own marker icons,
 * Double totals per category, and status fields.
 */
package io.braneren.toctoc.com.models;

public class BuscarPropiedades {
    public Propiedad[] Propiedades;
    public BienRaiz[] EstadisticasBienesRaices;
    /**
     * Typed Object, so readers must check the runtime type before using these two.
     */
    public Object PoligonoDibujo;
    public Object MarcarNuevas;
    public Double TotalArriendos;
    public Double TotalOportunidades;
    public Double TotalNoAlaVenta;
    public Double TotalUltimasVentas;
    public Double TotalVentaNuevo;
    public Double TotalVentaUsado;
    public Double TotalComunas;
    public Double ValorUF;
    public Boolean Exitosa;
    public Boolean NoEstabaLaPropiedadBuscada;
    public String Mensaje;
    public Boolean EstaEnAreaCobertura;
}
