package io.braneren.toctoc.com.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.braneren.toctoc.com.TocTocApp;
import io.braneren.toctoc.com.landing.LoginActivity;
import io.braneren.toctoc.com.models.FiltroBusqueda;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.api.wstoctoc.ActualizacionUsuarioTelefono;
import io.braneren.toctoc.com.network.api.wstoctoc.VectorByte;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Client of the TocToc web service. Every method POSTs a UTF-8 form to
 * System.getProperty("ws.base") + "/" + its own name (the property is read at each call), adding
 * IdUsuario whenever a stored user has Usuario.Id. The callback gets onSuccess (the body parsed by
 * Gson into callback.parser), onError (Exitosa false or an unparsable body) or onFailureNetwork
 * (non-2xx or transport failure), then onFinal exactly once, last; loopj calls back on the thread
 * that made the request (the UI thread for the app's callers).
 */
public class Network {

    public interface NoUser {
        void isUserOk();
    }

    /**
     * One client for every call; about 30 s, as Base64 image uploads can be slow.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(30000);
    }

    /**
     * With a stored user (Usuario.Id non-null) callback.isUserOk runs at once. Otherwise
     * LoginActivity opens with "justFinish" and the callback is never called; the person taps
     * again after logging in.
     */
    public static void registerFirst(Context context, NoUser callback) {
        if (currentUserId(context) != null) {
            callback.isUserOk();
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("justFinish", true);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- Account

    public static <T> void LoginDeUsuario(Context context, String email, String password, final Callback<T> callback) {
        post(context, "LoginDeUsuario", form("Email", email, "Password", password), callback);
    }

    public static <T> void RegistroDeUsuario(Context context, String email, String password, String nombres, String apellidoPaterno,
                                             String rut, int idCodigoArea, int telefono, String direccion, String direccionNumero,
                                             String direccionDepto, int idComuna, String idFacebook, final Callback<T> callback) {
        post(context, "RegistroDeUsuario", form("Email", email, "Password", password, "Nombres", nombres,
                "ApellidoPaterno", apellidoPaterno, "Rut", rut, "IdCodigoArea", idCodigoArea, "Telefono", telefono,
                "Direccion", direccion, "DireccionNumero", direccionNumero, "DireccionDepto", direccionDepto,
                "IdComuna", idComuna, "IdFacebook", idFacebook), callback);
    }

    public static <T> void RecuperarPass(Context context, String email, final Callback<T> callback) {
        post(context, "RecuperarPass", form("Email", email), callback);
    }

    /**
     * A null ActualizacionUsuarioTelefono sends the Rut alone.
     */
    public static <T> void ActualizacionUsuario(Context context, String rut, ActualizacionUsuarioTelefono telefono, final Callback<T> callback) {
        RequestParams params = form("Rut", rut);
        if (telefono != null)
            add(params, "IdTelefono", telefono.idTelefono, "IdCodigoArea", telefono.idCodigoArea, "Numero", telefono.numero);
        post(context, "ActualizacionUsuario", params, callback);
    }

    // ---- Map and search

    /**
     * A null filtro is omitted (no filter).
     */
    public static <T> void BusquedaPropiedades(Context context, FiltroBusqueda filtro, double latitudNE, double longitudNE,
                                               double latitudSO, double longitudSO, final Callback<T> callback) {
        post(context, "BusquedaPropiedades", form("FiltroBusqueda", filtro == null ? null : new Gson().toJson(filtro),
                "LatitudNE", latitudNE, "LongitudNE", longitudNE, "LatitudSO", latitudSO, "LongitudSO", longitudSO), callback);
    }

    public static <T> void BusquedaPropiedadesAvanzado(Context context, int cantidadBanos, int cantidadDormitorios, double x1, double y1,
                                                       double x2, double y2, int idTipoPropiedad, int precioDesde, int precioHasta,
                                                       int superficieDesde, int superficieHasta, int idTipoMoneda, boolean enVenta,
                                                       boolean enArriendo, int entregaInmediata, int idEstadoPropiedad,
                                                       boolean incluyeBienesRaices, boolean precioToctoc, final Callback<T> callback) {
        post(context, "BusquedaPropiedadesAvanzado", form("CantidadBanos", cantidadBanos, "CantidadDormitorios", cantidadDormitorios,
                "X1", x1, "Y1", y1, "X2", x2, "Y2", y2, "IdTipoPropiedad", idTipoPropiedad, "PrecioDesde", precioDesde,
                "PrecioHasta", precioHasta, "SuperficieDesde", superficieDesde, "SuperficieHasta", superficieHasta,
                "IdTipoMoneda", idTipoMoneda, "EnVenta", enVenta, "EnArriendo", enArriendo, "EntregaInmediata", entregaInmediata,
                "IdEstadoPropiedad", idEstadoPropiedad, "IncluyeBienesRaices", incluyeBienesRaices, "PrecioToctoc", precioToctoc), callback);
    }

    public static <T> void BusquedaBienesRaices(Context context, double latitud, double longitud, final Callback<T> callback) {
        post(context, "BusquedaBienesRaices", form("Latitud", latitud, "Longitud", longitud), callback);
    }

    public static <T> void ResumenArea(Context context, double latitudNE, double longitudNE, double latitudSO, double longitudSO,
                                       final Callback<T> callback) {
        post(context, "ResumenArea", form("LatitudNE", latitudNE, "LongitudNE", longitudNE, "LatitudSO", latitudSO,
                "LongitudSO", longitudSO), callback);
    }

    // ---- Detail screens

    public static <T> void BuscarPropiedadCasaNuevo(Context context, int idPropiedad, final Callback<T> callback) {
        post(context, "BuscarPropiedadCasaNuevo", form("IdPropiedad", idPropiedad), callback);
    }

    public static <T> void BuscarPropiedadCasaUsado(Context context, int idPropiedad, final Callback<T> callback) {
        post(context, "BuscarPropiedadCasaUsado", form("IdPropiedad", idPropiedad), callback);
    }

    public static <T> void BuscarBienRaiz(Context context, int idBienRaiz, final Callback<T> callback) {
        post(context, "BuscarBienRaiz", form("IdBienRaiz", idBienRaiz), callback);
    }

    // ---- Favourites

    public static <T> void AgregarPropiedadFavorito(Context context, int idPropiedad, int idBienRaiz, final Callback<T> callback) {
        post(context, "AgregarPropiedadFavorito", form("IdPropiedad", idPropiedad, "IdBienRaiz", idBienRaiz), callback);
    }

    public static <T> void QuitarPropiedadFavorito(Context context, int idPropiedad, int idBienRaiz, final Callback<T> callback) {
        post(context, "QuitarPropiedadFavorito", form("IdPropiedad", idPropiedad, "IdBienRaiz", idBienRaiz), callback);
    }

    public static <T> void ListarFavoritos(Context context, final Callback<T> callback) {
        post(context, "ListarFavoritos", form(), callback);
    }

    // ---- Panel lists

    public static <T> void ListarPublicaciones(Context context, final Callback<T> callback) {
        post(context, "ListarPublicaciones", form(), callback);
    }

    public static <T> void ListarCotizaciones(Context context, final Callback<T> callback) {
        post(context, "ListarCotizaciones", form(), callback);
    }

    public static <T> void ListarTasaciones(Context context, final Callback<T> callback) {
        post(context, "ListarTasaciones", form(), callback);
    }

    public static <T> void ListarPublicacionesComentadas(Context context, final Callback<T> callback) {
        post(context, "ListarPublicacionesComentadas", form(), callback);
    }

    public static <T> void ObtenerBusquedaZonaPorUsuario(Context context, final Callback<T> callback) {
        post(context, "ObtenerBusquedaZonaPorUsuario", form(), callback);
    }

    /**
     * Stores a zone (the filter with its CoordenadasDibujo) under nombre; the answer is a
     * BusquedaZona holding the stored zone alone.
     */
    public static <T> void AlmacenarBusquedaZona(Context context, String nombre, FiltroBusqueda filtro, final Callback<T> callback) {
        post(context, "AlmacenarBusquedaZona", form("Nombre", nombre, "FiltroBusqueda", new Gson().toJson(filtro)), callback);
    }

    // ---- Chat

    public static <T> void EnviarMensajeChat(Context context, int idConversacion, int idBienRaiz, int idPropiedad, String mensaje,
                                             final Callback<T> callback) {
        post(context, "EnviarMensajeChat", form("IdConversacion", idConversacion, "IdBienRaiz", idBienRaiz,
                "IdPropiedad", idPropiedad, "Mensaje", mensaje), callback);
    }

    /**
     * Either id may be null; a null one is omitted.
     */
    public static <T> void ObtenerConversaciones(Context context, Integer idPropiedad, Integer idBienRaiz, final Callback<T> callback) {
        post(context, "ObtenerConversaciones", form("IdPropiedad", idPropiedad, "IdBienRaiz", idBienRaiz), callback);
    }

    public static <T> void ObtenerConversacionesBienRaiz(Context context, int idBienRaiz, final Callback<T> callback) {
        post(context, "ObtenerConversacionesBienRaiz", form("IdBienRaiz", idBienRaiz), callback);
    }

    public static <T> void ObtenerMensajesConversacion(Context context, int idConversacion, final Callback<T> callback) {
        post(context, "ObtenerMensajesConversacion", form("IdConversacion", idConversacion), callback);
    }

    // ---- Ownership and publishing

    public static <T> void RegistrarYoVivoAqui(Context context, int idBienRaiz, int idPerfil, final Callback<T> callback) {
        post(context, "RegistrarYoVivoAqui", form("IdBienRaiz", idBienRaiz, "IdPerfil", idPerfil), callback);
    }

    public static <T> void SoyPropietario(Context context, int idBienRaiz, int idPerfil, boolean esPropietario, final Callback<T> callback) {
        post(context, "SoyPropietario", form("IdBienRaiz", idBienRaiz, "IdPerfil", idPerfil, "EsPropietario", esPropietario), callback);
    }

    public static <T> void DespublicarBienRaiz(Context context, int idBienRaiz, final Callback<T> callback) {
        post(context, "DespublicarBienRaiz", form("IdBienRaiz", idBienRaiz), callback);
    }

    public static <T> void AlmacenarPublicacionIncompleta(Context context, String guid, String direccionCalle, String direccionNumero,
                                                          Integer cantidadBanos, Integer cantidadDormitorios, String descripcion,
                                                          int idTipoContacto, Integer idBienRaiz, Integer idComuna, Integer idMoneda,
                                                          Integer idMonedaPrecioDesde, Integer idMonedaPrecioHasta, int idTipoOperacion,
                                                          Integer idTipoPropiedad, String latitud, String longitud, int metrosConstruidos,
                                                          int metrosUtiles, int precioDesde, int precioHasta, String titulo,
                                                          final Callback<T> callback) {
        post(context, "AlmacenarPublicacionIncompleta", form("Guid", guid, "DireccionCalle", direccionCalle,
                "DireccionNumero", direccionNumero, "CantidadBanos", cantidadBanos, "CantidadDormitorios", cantidadDormitorios,
                "Descripcion", descripcion, "IdTipoContacto", idTipoContacto, "IdBienRaiz", idBienRaiz, "IdComuna", idComuna,
                "IdMoneda", idMoneda, "IdMonedaPrecioDesde", idMonedaPrecioDesde, "IdMonedaPrecioHasta", idMonedaPrecioHasta,
                "IdTipoOperacion", idTipoOperacion, "IdTipoPropiedad", idTipoPropiedad, "Latitud", latitud, "Longitud", longitud,
                "MetrosConstruidos", metrosConstruidos, "MetrosUtiles", metrosUtiles, "PrecioDesde", precioDesde,
                "PrecioHasta", precioHasta, "Titulo", titulo), callback);
    }

    public static <T> void SubirImagenPropiedadIncompleta(Context context, String guid, String nombreArchivo, VectorByte imagen,
                                                          final Callback<T> callback) {
        post(context, "SubirImagenPropiedadIncompleta", form("Guid", guid, "NombreArchivo", nombreArchivo, "Imagen", imagen), callback);
    }

    public static <T> void SubirImagenBienRaiz(Context context, int idBienRaiz, String nombreArchivo, VectorByte imagen,
                                               final Callback<T> callback) {
        post(context, "SubirImagenBienRaiz", form("IdBienRaiz", idBienRaiz, "NombreArchivo", nombreArchivo, "Imagen", imagen), callback);
    }

    public static <T> void PublicarDesdePublicacionIncompleta(Context context, String guid, final Callback<T> callback) {
        post(context, "PublicarDesdePublicacionIncompleta", form("Guid", guid), callback);
    }

    // ---- Quotes

    /**
     * The Double id is sent as a whole number ("1001", never "1001.0").
     */
    public static <T> void CotizarProyectoPropiedadCasa(Context context, Double idPropiedad, String identificador, final Callback<T> callback) {
        post(context, "CotizarProyectoPropiedadCasa", form("IdPropiedad", idPropiedad == null ? null : idPropiedad.intValue(),
                "Identificador", identificador), callback);
    }

    // ---- Regions, communes, forms

    public static <T> void ListarRegiones(Context context, final Callback<T> callback) {
        post(context, "ListarRegiones", form(), callback);
    }

    public static <T> void ObtenerComunas(Context context, boolean incluirSectores, Integer idPais, Integer idRegion, int idProvincia,
                                          int idSector, final Callback<T> callback) {
        post(context, "ObtenerComunas", form("IncluirSectores", incluirSectores, "IdPais", idPais, "IdRegion", idRegion,
                "IdProvincia", idProvincia, "IdSector", idSector), callback);
    }

    public static <T> void EnviarFormulario(Context context, String nombre, String email, String comentario, int idTipoFormulario,
                                            int idBienRaiz, int idPropiedad, final Callback<T> callback) {
        post(context, "EnviarFormulario", form("Nombre", nombre, "Email", email, "Comentario", comentario,
                "IdTipoFormulario", idTipoFormulario, "IdBienRaiz", idBienRaiz, "IdPropiedad", idPropiedad), callback);
    }

    // ---- Helpers

    /**
     * A UTF-8 form from alternating names and values; see add.
     */
    private static RequestParams form(Object... pairs) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        add(params, pairs);
        return params;
    }

    /**
     * Nulls are omitted; a VectorByte goes as Base64 NO_WRAP; anything else as String.valueOf
     * (ints in decimal, doubles by Double.toString, booleans "true"/"false").
     */
    private static void add(RequestParams params, Object... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof VectorByte)
                value = ((VectorByte) value).toBytes() == null ? null : Base64.encodeToString(((VectorByte) value).toBytes(), Base64.NO_WRAP);
            if (value != null)
                params.put((String) pairs[i], String.valueOf(value));
        }
    }

    /**
     * The stored user's Usuario.Id, or null. Sets TocTocApp's context first if it is still null.
     */
    private static Integer currentUserId(Context context) {
        if (TocTocApp.getContext() == null)
            TocTocApp.setContext(context.getApplicationContext());
        User user = User.getUser();
        return (user != null && user.Usuario != null) ? user.Usuario.Id : null;
    }

    private static <T> void post(Context context, String method, RequestParams params, final Callback<T> callback) {
        Integer idUsuario = currentUserId(context);
        if (idUsuario != null)
            params.put("IdUsuario", idUsuario.toString());

        client.post(context, System.getProperty("ws.base") + "/" + method, params, new AsyncHttpResponseHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    T result;
                    try {
                        String body = new String(responseBody, "UTF-8");
                        JSONObject json = new JSONObject(body);
                        // A missing Exitosa counts as success.
                        if (json.has("Exitosa") && !json.optBoolean("Exitosa", true)) {
                            String mensaje = json.optString("Mensaje", "");
                            callback.onError(mensaje.isEmpty() || json.isNull("Mensaje") ? "Intente nuevamente" : mensaje);
                            return;
                        }
                        result = (T) new Gson().fromJson(body, callback.parser);
                    } catch (Exception e) {
                        callback.onError(e.getMessage() != null ? e.getMessage() : "Intente nuevamente");
                        return;
                    }
                    // Outside the parse try, so an exception in the caller's onSuccess is not
                    // reported as onError.
                    callback.onSuccess(result);
                } finally {
                    callback.onFinal();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    callback.onFailureNetwork("Error de red");
                } finally {
                    callback.onFinal();
                }
            }
        });
    }
}
