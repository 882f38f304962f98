/*
 * Holds a comment thread and contact messages. Comentario repeats the fields of
 * ComentariosBienesRaices.Comentarios as a separate class, so the two do not convert into each
 * other. Replies nest through ComentarioHijo.
 */
package io.braneren.toctoc.com.models;

public class ComentariosRespuesta {

    public static class Comentario {
        public Integer IdComentario;
        public Integer IdBienRaiz;
        public Integer IdUsuario;
        public Boolean FlagEliminado;
        public String IdUsuarioFacebook;
        public String Comentario;
        public String NombreUsuario;
        public Boolean EsPublico;

        public String FechaComentario;

        public String PadreComentario;
        public String PadreFechaComentario;
        public String PadreIdUsuario;
        public String PadreNombreUsuario;
        public String PadreIdUsuarioFacebook;
        public String PadreIdComentario;

        public Comentario[] ComentarioHijo;
    }

    public static class MensajesContacto {
        public Integer IdUsuario;
        public Integer IdPropiedad;
        public String Mensaje;
        public String Fecha;

        /**
         * Boxed Integer, so a missing request type is null rather than 0.
         */
        public Integer TipoSolicitud;
    }

    public Comentario[] Comentarios;
    public MensajesContacto[] MensajesContacto;
}
