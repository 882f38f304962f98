/*
 * Defines the property record type BienesRaicesC and the parts it nests: people, images,
 * transactions, construction details, comments, contacts and attribute sets. The top level holds
 * two arrays of those records with the Exitosa and Mensaje pair. BienesRaicesC is reused by
 * BuscarBienRaiz and BuscarPropiedad, so a field change here reaches those results too. Every type
 * only holds data except BienesRaicesC, whose compareTo orders records by IdTipoOperacion. Numbers
 * are boxed, so missing values are null.
 */
package io.braneren.toctoc.com.models;

public class ComentariosBienesRaices {
    public static class Usuario {
        public Integer Id;
        public String Nombres;
        public String ApellidoPaterno;
        public String ApellidoMaterno;
        public String IdFacebook;
        public String Rut;
        public String Direccion;
        public String DireccionNumero;
        public String DireccionDepto;
        public Integer IdRegion;
        public Integer IdComuna;
        public Boolean AceptaRecibirNovedades;
        public String Email;
        /**
         * A Usuario can carry several phone entries of the Telefonos type.
         */
        public Telefonos[] Telefonos;
        public String NombresApellido;
    }

    public static class Contactos {
        public String Nombres;
        public String TelefonoRedFija;
        public String TelefonoCelular;
        public String Email;
        public Boolean EsPublico;
        public Boolean EsCorredor;
        public String UrlLogo;
    }

    public static class Telefonos {
        public Integer Id;
        public Integer IdCodigoArea;
        /**
         * As an Integer, the number is capped at 2147483647 and keeps no leading zeros.
         */
        public Integer Numero;
    }

    public static class Comentarios {
        public Integer IdComentario;
        public Integer IdBienRaiz;
        public Integer IdUsuario;
        public Boolean FlagEliminado;
        public String IdUsuarioFacebook;
        public String Comentario;
        public String NombreUsuario;
        public Boolean EsPublico;

        public String FechaComentario;

        /**
         * The parent comment's data is copied into flat String fields, while this comment's own
         * ids are Integer.
         */
        public String PadreComentario;
        public String PadreFechaComentario;
        public String PadreIdUsuario;
        public String PadreNombreUsuario;
        public String PadreIdUsuarioFacebook;
        public String PadreIdComentario;

        /**
         * Replies nest recursively; the array is null when unset, so a walk over the tree must
         * check each level before descending.
         */
        public Comentarios[] ComentarioHijo;
    }

    public static class BienRaizAtributos {
        /**
         * Identifiers with ñ are legal Java; renaming them to plain letters changes the field
         * name.
         */
        public String BañosVisita;
        public String DormitoriosPiso1;
        public String TipoPiso;
        public String Pisos;
        public Integer PiezaServicio;
        public Integer BañosServicio;
        public String Hall;
        public String TipoCalefaccion;
        public Boolean Chimenea;
        public String TipoOrientacion;
        public Boolean ComedorDiario;
        public Boolean SalaEstar;
        public String Jardin;
        public String Escritorio;
        public String Mansarda;
        public Integer Terrazas;
        public Boolean Logia;
        public String Condominio;
        public String Porch;
        public Boolean Antejardin;
        public String NumeroServicios;
        public String EsALaCalle;
        public String Cocina;
        public Boolean CocinaEquipada;
        public Boolean Amoblado;
        public Boolean Jacuzzi;
        /**
         * Similar items use different types: Bodegas is an Integer while NumeroBodegas is a
         * String, and Gimnasio is a String here but a Boolean in EspaciosComunes.
         */
        public Integer Bodegas;
        public String Despensa;
        public Integer Estacionamientos;
        public String NumeroPisosEdificio;
        public String Gimnasio;
        public Boolean Piscina;
        public Boolean PortonAutomatico;
        public String NumeroPiso;
        public Boolean TieneAlarma;
        public String NumeroBodegas;
        public String NumeroHectareas;
        public EspaciosComunes EspaciosComunes;
        public String Observacion;
    }

    /**
     * Mixes Boolean and Integer fields: Piscina is Boolean in both this class and
     * BienRaizAtributos, but Jacuzzi is an Integer here and a Boolean there.
     */
    public static class EspaciosComunes {
        public Boolean Gimnasio;
        public Boolean Sauna;
        public Integer SalonEventos;
        public Boolean Piscina;
        public Integer Quincho;
        public Integer CanchaTenis;
        public Integer MultiCancha;
        public Integer Ascensor;
        public Boolean SistemaSeguridad;
        public Integer Jacuzzi;
        public Boolean PortonAutomatico;
        public Integer Bodega;
        public Integer AreasVerdes;
        public Integer EstacionamientoVisitas;
        public Integer JuegosInfantiles;
    }

    public static class PerfilUsuario {
        public Usuario Usuario;
        public Integer Perfil;
    }

    public static class PersonaVista {
        public Integer IdPersona;
        public String Nombres;
        public String ApellidoMaterno;
        public String ApellidoPaterno;
        public String Email;
        public String Rut;
        public String IdUsuario;
        public String FechaCreacion;
        public String DigtoVer;
        public Integer OrigenDato;
    }

    public static class TipoRelacionPersonaBienRaizVista {
        public Integer Id;
        public String Nombre;
    }

    /**
     * Pairs a person with the type of that person's link to the record.
     */
    public static class PersonasAsociadas {
        public PersonaVista PersonaVista;
        public TipoRelacionPersonaBienRaizVista TipoRelacionPersonaBienRaizVista;
    }

    public static class Imagenes {
        public Integer IdImagen;
        public String RutaImagen;
        public String FechaCreacion;

        public Double NumeroOrden;
    }

    public static class Transacciones {
        public String Comprador;
        public String Vendedor;
        /**
         * The transaction date comes both as FechaTransaccion and as a separate display string.
         */
        public String PrecioDespliegue;
        public String FechaTransaccion;
        public String FechaTransaccionDespliegue;
    }

    public static class Detalles{
        public Integer Id;
        public Integer IdTipoPropiedad;
        public Integer IdTipoDestino;
        public Integer IdTipoMaterial;
        public Integer IdTipoCalidadConstruccion;
        public Integer MetrosConstruccion;
        public Integer AñoConstruccion;

        public Integer Origen;

        public String IdUsuario;
        public String FechaCreacion;
        public String FechaModificacion;
        public String TipoDestino;
        public String TipoMaterial;
        public String TipoCalidadConstruccion;
    }

    /**
     * The central record type. Price appears both as the Double PrecioPreponderante with a
     * currency id and as several Strings. Coordinates are Strings. Lists of people, images,
     * transactions, details, comments and contacts hang off it. Being Comparable lets Arrays.sort
     * or Collections.sort order records by IdTipoOperacion.
     */
    public static class BienesRaicesC implements Comparable<BienesRaicesC>{
        public Integer IdBienRaiz;
        public Integer IdComuna;
        public String Comuna;
        public Integer IdTipoPropiedad;
        public Integer IdTipoOperacion;
        public String Rol;
        public String Propietario;

        public Integer OrigenDatoPrecio;

        public Double PrecioPreponderante;
        public Integer idTipoMonedaPreponderante;

        public String PrecioVenta;
        public String PrecioArriendo;
        public String Subrol;

        public String Region;
        public String Direccion;
        public String DireccionCalle;
        public String DireccionNumero;
        public String DireccionVivienda;
        public String DireccionCondominioOEdificio;

        public Integer CantidadDormitorios;
        public Integer CantidadBaños;

        public Integer MetrosTerreno;
        public Integer MetrosTerraza;
        public Integer MetrosConstruccion;

        public String Precio;
        public Integer EsUltimaVenta;

        public String HistoriaContribucion;
        public Double ContribucionSemestral;
        public String ContribucionSemestralPesos;
        public String FechaActualizacionContribucion;

        public Double AvaluoFiscalTotal;
        public String AvaluoFiscalTotalPesos;
        public Double AvaluoFiscalExento;
        public String AvaluoFiscalExentoPesos;
        public String FechaActualizacionAvaluoFiscal;

        public PersonasAsociadas[] PersonasAsociadas;

        public Imagenes[] Imagenes;

        public PerfilUsuario[] PerfilUsuario;

        public String TipoDestino;
        public String TipoMaterial;
        public String TipoOperacion;

        public String FechaPublicacionDespliegue;
        public String HistoriaConstruccion;
        public String Titulo;
        public String Proyecto;
        public String PrecioValorizacion;
        public String RolPropiedad;

        public Transacciones[] Transacciones;

        public Detalles[] Detalles;

        public Integer IdEstadoPropiedad;
        public Integer EsToctoc;

        public String FechaUltimaTransaccion;

        public String RutaContenido;
        public String RutaBienRaiz;
        public String ImagenStreetView;
        public String Latitud;
        public String Longitud;
        public String CssClassIconoBienRaiz;

        public Comentarios[] Comentarios;
        public Contactos[] Contactos;

        public Double MorosidadTotal;

        public BienRaizAtributos BienRaizAtributos;

        public Integer Año;

        // Sorts by operation type, highest first.
        @Override
        public int compareTo(BienesRaicesC another) {
            // Integer.compareTo unboxes both ids, so each must be non-null. Example: ids 1 and 2
            // give a negative result, which the -1 turns positive, so the record with 2 comes
            // first. Equal ids give 0, and Java's object sorts are stable, so ties keep their
            // incoming order.
            return this.IdTipoOperacion.compareTo(another.IdTipoOperacion) * -1;
        }
    }

    public Boolean Exitosa;
    public String Mensaje;
    /**
     * The C-style brackets after the name still make these arrays of BienesRaicesC.
     */
    public BienesRaicesC BienesRaicesPropietario[];
    public BienesRaicesC BienesRaicesComentados[];
}
