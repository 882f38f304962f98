/*
 * Sends one Google Analytics event per tracked user action or screen view, each through its own
 * static method that takes the calling Activity. Every method takes the same path: it gets the
 * Activity's Application, casts it to TocTocApp to reach its shared Tracker, builds an event from
 * one fixed category constant and one fixed action constant, and sends it. This class keeps no
 * state of its own beyond the string constants; the Tracker belongs to the application object. Any
 * Exception along the way is caught and logged at debug level under the tag "Analytics", so no
 * Exception from tracking reaches the caller.
 */
package io.braneren.toctoc.com.network.analytics;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.braneren.toctoc.com.TocTocApp;

/**
 * Has only static members, so any Activity can call its methods directly without creating an
 * instance.
 */
public class Analytics
{
    /**
     * Category constants, one per event. Many events share the same string, so all events fall
     * into just four category values: "usuario", "acciones", "visualizacion" and "geo".
     */
    private static final String __cat___registro_fb__ = "usuario";
    private static final String __cat___registro_normal__ = "usuario";
    private static final String __cat___logout__ = "usuario";
    private static final String __cat___update_pass__ = "usuario";
    /**
     * Declaration order carries no meaning: this "acciones" entry sits among "usuario" entries,
     * and only the string value decides the category that is sent.
     */
    private static final String __cat___usar_yo_vivo_aqui__ = "acciones";
    private static final String __cat___login_normal__ = "usuario";
    private static final String __cat___login_fb__ = "usuario";
    private static final String __cat___usar_valorizar__ = "acciones";
    private static final String __cat___usar_favorito__ = "acciones";
    private static final String __cat___usar_message_response__ = "acciones";
    private static final String __cat___usar_publicar__ = "acciones";
    private static final String __cat___usar_publicar_tasar__ = "acciones";
    private static final String __cat___usar_contactar__ = "acciones";
    private static final String __cat___usar_cotizar__ = "acciones";
    private static final String __cat___usar_layers__ = "acciones";
    private static final String __cat___usar_filtros__ = "acciones";
    private static final String __cat___usar_busqueda__ = "acciones";
    private static final String __cat___usar_compartir_bien_raiz__ = "acciones";
    private static final String __cat___usar_compartir_proyecto__ = "acciones";
    private static final String __cat___usar_compartir_ficha__ = "acciones";
    /**
     * From here on every category is "visualizacion" except the geo one, including the
     * mapa_recarga and tiempo_de_espera entries, whose action names do not start with vista.
     */
    private static final String __cat___vista_ficha__ = "visualizacion";
    private static final String __cat___vista_bien_raiz__ = "visualizacion";
    private static final String __cat___vista_proyecto__ = "visualizacion";
    private static final String __cat___vista_valorizar__ = "visualizacion";
    private static final String __cat___vista_publicar__ = "visualizacion";
    private static final String __cat___vista_contactar__ = "visualizacion";
    private static final String __cat___vista_cotizar__ = "visualizacion";
    private static final String __cat___vista_marcadores_mapa__ = "visualizacion";
    private static final String __cat___vista_marcadores_lista__ = "visualizacion";
    private static final String __cat___vista_mapa__ = "visualizacion";
    private static final String __cat___vista_perfil__ = "visualizacion";
    private static final String __cat___vista_favorito__ = "visualizacion";
    private static final String __cat___vista_mensaje__ = "visualizacion";
    private static final String __cat___vista_cotizacion__ = "visualizacion";
    private static final String __cat___vista_publicacion__ = "visualizacion";
    private static final String __cat___vista_valorizacion__ = "visualizacion";
    private static final String __cat___vista_contacto__ = "visualizacion";
    private static final String __cat___mapa_recarga__ = "visualizacion";
    private static final String __cat___geo__ = "geo";
    private static final String __cat___tiempo_de_espera__ = "visualizacion";

    /**
     * Action constants, each spelled exactly like the text inside its constant's underscores. The
     * action sent by Track__x__ is therefore the string "x"; for example, Track__logout__ sends
     * action "logout".
     */
    private static final String __registro_fb__ = "registro_fb";
    private static final String __registro_normal__ = "registro_normal";
    private static final String __logout__ = "logout";
    private static final String __update_pass__ = "update_pass";
    private static final String __usar_yo_vivo_aqui__ = "usar_yo_vivo_aqui";
    private static final String __login_normal__ = "login_normal";
    private static final String __login_fb__ = "login_fb";
    private static final String __usar_valorizar__ = "usar_valorizar";
    private static final String __usar_favorito__ = "usar_favorito";
    private static final String __usar_message_response__ = "usar_message_response";
    private static final String __usar_publicar__ = "usar_publicar";
    private static final String __usar_publicar_tasar__ = "usar_publicar_tasar";
    private static final String __usar_contactar__ = "usar_contactar";
    private static final String __usar_cotizar__ = "usar_cotizar";
    private static final String __usar_layers__ = "usar_layers";
    private static final String __usar_filtros__ = "usar_filtros";
    private static final String __usar_busqueda__ = "usar_busqueda";
    private static final String __usar_compartir_bien_raiz__ = "usar_compartir_bien_raiz";
    private static final String __usar_compartir_proyecto__ = "usar_compartir_proyecto";
    private static final String __usar_compartir_ficha__ = "usar_compartir_ficha";
    private static final String __vista_ficha__ = "vista_ficha";
    private static final String __vista_bien_raiz__ = "vista_bien_raiz";
    private static final String __vista_proyecto__ = "vista_proyecto";
    private static final String __vista_valorizar__ = "vista_valorizar";
    private static final String __vista_publicar__ = "vista_publicar";
    private static final String __vista_contactar__ = "vista_contactar";
    private static final String __vista_cotizar__ = "vista_cotizar";
    private static final String __vista_marcadores_mapa__ = "vista_marcadores_mapa";
    private static final String __vista_marcadores_lista__ = "vista_marcadores_lista";
    private static final String __vista_mapa__ = "vista_mapa";
    private static final String __vista_perfil__ = "vista_perfil";
    private static final String __vista_favorito__ = "vista_favorito";
    private static final String __vista_mensaje__ = "vista_mensaje";
    private static final String __vista_cotizacion__ = "vista_cotizacion";
    private static final String __vista_publicacion__ = "vista_publicacion";
    private static final String __vista_valorizacion__ = "vista_valorizacion";
    private static final String __vista_contacto__ = "vista_contacto";
    private static final String __mapa_recarga__ = "mapa_recarga";
    /**
     * The geo event uses "geo" as both its category and its action.
     */
    private static final String __geo__ = "geo";
    private static final String __tiempo_de_espera__ = "tiempo_de_espera";

    /**
     * Sends category "usuario" with action "registro_fb". Every Track method below repeats these
     * same steps with only the two constants changed, so any change to the send path must be
     * copied into each of them.
     */
    public static void Track__registro_fb__(Activity context) {
        // All steps run inside the try. A null Activity, a null Tracker or a failed send is
        // therefore caught and logged instead of throwing into the screen that called it.
        try {
            // The cast requires the Activity's Application to be a TocTocApp. With any other
            // Application type it throws ClassCastException, the catch logs it, and no event is
            // sent.
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            // A new builder is made on each call, so no fields carry over between events. Only
            // category and action are set; label and value stay unset.
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___registro_fb__)
                    .setAction(__registro_fb__);
            // build() turns the builder into hit parameters and send() passes them to the shared
            // Tracker. The catch message names the action, so a failed event can be found in
            // logcat.
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __registro_fb__"); }
    }

    /**
     * Sends category "usuario" with action "registro_normal". It differs from Track__registro_fb__
     * only in the action string, because both categories hold "usuario".
     */
    public static void Track__registro_normal__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___registro_normal__)
                    .setAction(__registro_normal__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __registro_normal__"); }
    }

    /**
     * Sends category "usuario" with action "logout". This category is shared with the registro,
     * login and update_pass events, so only the action string tells them apart.
     */
    public static void Track__logout__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___logout__)
                    .setAction(__logout__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __logout__"); }
    }

    /**
     * Sends category "usuario" with action "update_pass". Like every method here it returns void,
     * so the caller cannot learn whether the send failed.
     */
    public static void Track__update_pass__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___update_pass__)
                    .setAction(__update_pass__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __update_pass__"); }
    }

    /**
     * Sends category "acciones" with action "usar_yo_vivo_aqui". Its category is "acciones" even
     * though it sits among the "usuario" methods.
     */
    public static void Track__usar_yo_vivo_aqui__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_yo_vivo_aqui__)
                    .setAction(__usar_yo_vivo_aqui__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_yo_vivo_aqui__"); }
    }

    /**
     * Sends category "usuario" with action "login_normal". On failure the only trace is the debug
     * log "Error @ __login_normal__".
     */
    public static void Track__login_normal__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___login_normal__)
                    .setAction(__login_normal__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __login_normal__"); }
    }

    /**
     * Sends category "usuario" with action "login_fb", the Facebook counterpart of
     * Track__login_normal__ within the same category.
     */
    public static void Track__login_fb__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___login_fb__)
                    .setAction(__login_fb__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __login_fb__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_ficha". Every vista_ method uses the
     * "visualizacion" category.
     */
    public static void Track__vista_ficha__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_ficha__)
                    .setAction(__vista_ficha__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_ficha__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_bien_raiz". For example, calling
     * Track__vista_bien_raiz__(this) from an Activity yields the hit with category "visualizacion"
     * and action "vista_bien_raiz".
     */
    public static void Track__vista_bien_raiz__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_bien_raiz__)
                    .setAction(__vista_bien_raiz__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_bien_raiz__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_proyecto".
     */
    public static void Track__vista_proyecto__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_proyecto__)
                    .setAction(__vista_proyecto__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_proyecto__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_valorizar". The matching
     * Track__usar_valorizar__ sends under "acciones", so the two events land in different
     * categories.
     */
    public static void Track__vista_valorizar__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_valorizar__)
                    .setAction(__vista_valorizar__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_valorizar__"); }
    }

    /**
     * Sends category "acciones" with action "usar_valorizar".
     */
    public static void Track__usar_valorizar__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_valorizar__)
                    .setAction(__usar_valorizar__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_valorizar__"); }
    }

    /**
     * Sends category "acciones" with action "usar_favorito". Track__vista_favorito__ is a separate
     * event under "visualizacion".
     */
    public static void Track__usar_favorito__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_favorito__)
                    .setAction(__usar_favorito__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_favorito__"); }
    }

    /**
     * Sends category "acciones" with action "usar_message_response".
     */
    public static void Track__usar_message_response__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_message_response__)
                    .setAction(__usar_message_response__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_message_response__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_publicar". Its "acciones" counterpart is
     * Track__usar_publicar__.
     */
    public static void Track__vista_publicar__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_publicar__)
                    .setAction(__vista_publicar__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_publicar__"); }
    }

    /**
     * Sends category "acciones" with action "usar_publicar".
     */
    public static void Track__usar_publicar__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_publicar__)
                    .setAction(__usar_publicar__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_publicar__"); }
    }

    /**
     * Sends category "acciones" with action "usar_publicar_tasar". It shares its category with
     * usar_publicar, so only the action suffix separates the two.
     */
    public static void Track__usar_publicar_tasar__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_publicar_tasar__)
                    .setAction(__usar_publicar_tasar__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_publicar_tasar__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_contactar".
     */
    public static void Track__vista_contactar__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_contactar__)
                    .setAction(__vista_contactar__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_contactar__"); }
    }

    /**
     * Sends category "acciones" with action "usar_contactar".
     */
    public static void Track__usar_contactar__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_contactar__)
                    .setAction(__usar_contactar__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_contactar__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_cotizar".
     */
    public static void Track__vista_cotizar__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_cotizar__)
                    .setAction(__vista_cotizar__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_cotizar__"); }
    }

    /**
     * Sends category "acciones" with action "usar_cotizar". The category comes from
     * __cat___usar_cotizar__, not from the vista constant above it.
     */
    public static void Track__usar_cotizar__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_cotizar__)
                    .setAction(__usar_cotizar__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_cotizar__"); }
    }

    /**
     * Sends category "acciones" with action "usar_layers".
     */
    public static void Track__usar_layers__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_layers__)
                    .setAction(__usar_layers__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_layers__"); }
    }

    /**
     * Sends category "acciones" with action "usar_filtros".
     */
    public static void Track__usar_filtros__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_filtros__)
                    .setAction(__usar_filtros__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_filtros__"); }
    }

    /**
     * Sends category "acciones" with action "usar_busqueda".
     */
    public static void Track__usar_busqueda__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_busqueda__)
                    .setAction(__usar_busqueda__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_busqueda__"); }
    }

    /**
     * Sends category "acciones" with action "usar_compartir_bien_raiz". The three compartir
     * methods share this category and differ only in the action suffix.
     */
    public static void Track__usar_compartir_bien_raiz__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_compartir_bien_raiz__)
                    .setAction(__usar_compartir_bien_raiz__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_compartir_bien_raiz__"); }
    }

    /**
     * Sends category "acciones" with action "usar_compartir_proyecto".
     */
    public static void Track__usar_compartir_proyecto__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_compartir_proyecto__)
                    .setAction(__usar_compartir_proyecto__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_compartir_proyecto__"); }
    }

    /**
     * Sends category "acciones" with action "usar_compartir_ficha".
     */
    public static void Track__usar_compartir_ficha__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___usar_compartir_ficha__)
                    .setAction(__usar_compartir_ficha__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __usar_compartir_ficha__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_marcadores_mapa".
     */
    public static void Track__vista_marcadores_mapa__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_marcadores_mapa__)
                    .setAction(__vista_marcadores_mapa__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_marcadores_mapa__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_marcadores_lista". It differs from the
     * mapa variant only in the action text.
     */
    public static void Track__vista_marcadores_lista__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_marcadores_lista__)
                    .setAction(__vista_marcadores_lista__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_marcadores_lista__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_mapa". This is separate from
     * vista_marcadores_mapa, and each is counted as its own action.
     */
    public static void Track__vista_mapa__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_mapa__)
                    .setAction(__vista_mapa__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_mapa__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_perfil".
     */
    public static void Track__vista_perfil__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_perfil__)
                    .setAction(__vista_perfil__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_perfil__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_favorito".
     */
    public static void Track__vista_favorito__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_favorito__)
                    .setAction(__vista_favorito__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_favorito__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_mensaje".
     */
    public static void Track__vista_mensaje__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_mensaje__)
                    .setAction(__vista_mensaje__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_mensaje__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_cotizacion". It is distinct from
     * vista_cotizar, and both actions go under the same category.
     */
    public static void Track__vista_cotizacion__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_cotizacion__)
                    .setAction(__vista_cotizacion__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_cotizacion__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_publicacion".
     */
    public static void Track__vista_publicacion__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_publicacion__)
                    .setAction(__vista_publicacion__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_publicacion__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_valorizacion".
     */
    public static void Track__vista_valorizacion__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_valorizacion__)
                    .setAction(__vista_valorizacion__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_valorizacion__"); }
    }

    /**
     * Sends category "visualizacion" with action "vista_contacto".
     */
    public static void Track__vista_contacto__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___vista_contacto__)
                    .setAction(__vista_contacto__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __vista_contacto__"); }
    }

    /**
     * Sends category "visualizacion" with action "mapa_recarga". This is the one view event whose
     * action has no vista prefix.
     */
    public static void Track__mapa_recarga__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___mapa_recarga__)
                    .setAction(__mapa_recarga__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __mapa_recarga__"); }
    }

    /**
     * Sends category "geo" with action "geo". A failure logs "Error @ __geo__" and the caller sees
     * nothing.
     */
    public static void Track__geo__(Activity context) {
        try {
            Tracker t = ((TocTocApp) context.getApplication()).getTracker();
            HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                    .setCategory(__cat___geo__)
                    .setAction(__geo__);
            t.send(hb.build());
        } catch (Exception e) { Log.d("Analytics","Error @ __geo__"); }
    }

}
