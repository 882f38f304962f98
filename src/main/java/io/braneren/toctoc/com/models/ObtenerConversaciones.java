/*
 * Holds a conversation list result: a success flag and message beside conversations, each tying a
 * property or real-estate item to its messages and unread count.
 */
package io.braneren.toctoc.com.models;

public class ObtenerConversaciones {
    public Conversacion[] Conversaciones;

    /**
     * Conversacion is a non-static inner class, so an instance needs an enclosing
     * ObtenerConversaciones, unlike the static Mensaje.
     */
    public class Conversacion {
        public Integer Id;
        public String FechaCreacion;
        public BuscarPropiedad.PropiedadSeleccionada Propiedad;
        public ComentariosBienesRaices.BienesRaicesC BienRaiz;
        public Mensaje[] Mensajes;
        public Boolean EsVisible;
        public Integer MensajesNoLeidos;
    }

    public static class Mensaje {
        public Integer Id;
        public Integer IdChatConversacion;
        public Integer IdTipoChatMensaje;
        public String TipoChatMensaje;
        public String FechaCreacion;
        public String Mensaje;
        public Boolean MensajeVisto;
        public Boolean EsVisible;
        public User.Usuario Usuario;
    }

    public Boolean Exitosa;
    public String Mensaje;

}
