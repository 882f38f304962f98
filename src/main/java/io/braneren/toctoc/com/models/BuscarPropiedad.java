/*
 * Holds the detail of one property: a PropiedadSeleccionada with its contact, companies, sales
 * room and ProgramaTipo arrays, together with the shared BienesRaicesC record, an exchange rate,
 * view counts and the Exitosa and Mensaje pair. The nested types only hold data. The hierarchy
 * runs from PropiedadSeleccionada to its ProgramaTipo arrays, and from each ProgramaTipo to its
 * PropiedadTipo units. Numbers are boxed Double or Integer, so an absent value stays null and
 * unboxing it throws NullPointerException.
 */
package io.braneren.toctoc.com.models;

public class BuscarPropiedad {
    public static class ProgramaTipo{
        public String Tipo;
        public String Identificador;
        public String Nombre;
        public String Descripcion;
        public Double PrecioDesde;
        public Double Dormitorios;
        public Double Banos;
        public Double SuperficieTotal;
        public Double SuperficieUtil;
        public String Orientacion;
        public Boolean HayAlgunaPublicada;
        public String TextoProgramaSeleccion;
        public String TextoPlantaSeleccion;

        /**
         * Each program carries its own PropiedadTipo entries; the array is a plain reference that
         * can be null, so callers check it before iterating.
         */
        public PropiedadTipo[] Propiedades;
    }

    public static class PropiedadTipo {
        public String Identificador;

        public Double Precio;
        public String Nombre;
        public Double NumeroPiso;
        public String NumeroPropiedad;
        public Double Dormitorios;
        public Double Banos;
        public String MetrosUtiles;
        public String MetrosTotales;
        public String Orientacion;
        public String Descripcion;

        /**
         * Imagenes and ImagenesSmall are separate arrays; nothing in this class keeps their
         * lengths or order in step.
         */
        public String[] Imagenes;
        public String[] ImagenesSmall;

        public Boolean EstaPublicado;
    }

    public static class InformacionContacto {
        public String Email;
        public String Nombre;
        public String Telefono;
        public String Imagen;

        /**
         * Boxed Integer, so an absent value is null rather than 0.
         */
        public Integer TipoContactoPropiedad;
    }

    /**
     * One shape is reused by four fields of PropiedadSeleccionada, so a change here affects all
     * four roles.
     */
    public static class Proyecto {
        public String Nombre;
        public String Direccion;
        public String Email;
        public String Telefono;
        public String LogoMedio;
        public String LogoReal;

        public Double Id;
        public Boolean Escliente;
    }

    public static class SalaDeVentas {
        public String Email;
        public String Fono;
        public String Direccion;
        public String Horario;
    }

    public static class PropiedadSeleccionada {
        public Double Id;
        public String Titulo;

        /**
         * Price is kept both as Double values and as the display strings PrecioDespliegue and
         * PrecioAlternativo; nothing here derives one from the other.
         */
        public Double PrecioHasta;
        public Double PrecioDesde;
        public String PrecioDespliegue;
        public String PrecioAlternativo;
        public Double PrecioUF;
        public Double PrecioPesos;
        public Double IdTipoMoneda;

        public Double MetrosUtiles;
        public Double MetrosTerraza;
        public Double MetrosTerreno;
        public Double MetrosConstruidos;

        public Double Dormitorios;
        public Double Banos;

        public String DireccionCalle;
        public String DireccionNumero;
        public String DireccionDepto;

        public String RutaContenido;
        public String[] Imagenes;

        public String Comuna;
        public String Region;
        /**
         * Latitud and Longitud are Strings here, unlike the Double LA and LN of BienRaiz, so they
         * must be parsed before they can give a map position.
         */
        public String Latitud;
        public String Longitud;

        public String Aspectos;
        public String ComentarioPrecio;
        public String ComentarioDormitorio;
        public String ComentarioBano;
        public String ComentarioServicio;

        public String EmpresaInmobiliaria;
        public String EmpresaInmobiliariaLogo;
        public Double EmpresaInmobiliariaId;

        public String EmpresaVende;
        public String EmpresaVendeLogo;
        public Double EmpresaVendeId;

        public String Logo;
        public String FechaPublicacionDespliegue;

        public Double IdEstadoPropiedad;
        public Double IdTipoOperacion;
        public String TipoOperacion;
        public Double IdTipoPropiedad;
        public Double IdComuna;
        public String CodigoPropiedad;
        /**
         * EsToctoc is a Double in this type, while BienesRaicesC holds the same name as an
         * Integer.
         */
        public Double EsToctoc;
        public String TasacionToctoc;
        public String SimulacionCredito;
        public Boolean EstaEliminada;
        public Boolean EstaPublicada;

        public String Observaciones;

        public String Descripcion;
        public String Entrega;
        public String Arquitecto;
        public String Construye;

        public InformacionContacto Contacto;

        public Proyecto ProyectoEmpresaInmobiliaria;
        public Proyecto ProyectoEmpresaVende;
        public Proyecto ProyectoEmpresaCliente;
        public Proyecto ProyectoEmpresaConstructora;

        public Double OrdenProyecto;
        /**
         * Programas and TiposPlanta share the ProgramaTipo type, so both are read the same way.
         */
        public ProgramaTipo[] Programas;
        public ProgramaTipo[] TiposPlanta;

        public SalaDeVentas SalaVenta;
    }

    public static class EstadisticaNueva {
        public Double CantidadVisitas;
        public Double CantidadFavoritos;
        public Double CantidadInteresados;
    }

    public static class TasaDeCambio {
        public Double Monto;
        public String Fecha;
    }

    /**
     * Has the same fields as BuscarBienRaiz.BienRaizTipo but is a separate class, so a value of
     * one cannot be assigned to the other.
     */
    public static class BienRaizSeleccionada {
        public Double IdBienRaiz;
        public String RolPropiedad;
        public String PrecioValorizacion;
        public String Region;
        public String Comuna;
        public String Direccion;
        public String ImagenStreetView;

        public String HistoriaConstruccion;
    }

    public PropiedadSeleccionada Propiedad;
    /**
     * Uses ComentariosBienesRaices.BienesRaicesC, the same record type as the other responses.
     */
    public ComentariosBienesRaices.BienesRaicesC BienRaiz;
    public Boolean Exitosa;
    public String Mensaje;
    public TasaDeCambio TasaMoneda;
    public EstadisticaNueva Estadistica;
}
