// Stand-in for the app's web service: the in-memory state, loaded fresh from seed.json on every
// start, and the records the answers are built from (network.md §6 and §7).
package toctoc.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class State {
    static final double VALOR_UF = 25000.0;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
            FILA = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"), DIA = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final Gson GSON = new Gson();

    final String base;
    final Map<String, byte[]> imagenes = new HashMap<>();
    final List<JsonObject> usuarios, regiones, comunas, propiedades, unidades, publicaciones, favoritos, cotizaciones,
            tasaciones, zonas, conversaciones;
    final List<JsonObject> formularios = new ArrayList<>();
    /** Drafts of the publish chain by Guid. */
    final Map<String, JsonObject> borradores = new HashMap<>();

    State(String base) {
        this.base = base;
        JsonObject seed;
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            seed = absolutas(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seed.getAsJsonObject("Imagenes").entrySet()
                .forEach(e -> imagenes.put(e.getKey(), jpeg(Color.decode(e.getValue().getAsString()))));
        usuarios = objs(seed.get("Usuarios"));
        regiones = objs(seed.get("Regiones"));
        comunas = objs(seed.get("Comunas"));
        propiedades = objs(seed.get("Propiedades"));
        unidades = objs(seed.get("BienesRaices"));
        publicaciones = objs(seed.get("Publicaciones"));
        favoritos = objs(seed.get("Favoritos"));
        cotizaciones = objs(seed.get("Cotizaciones"));
        tasaciones = objs(seed.get("Tasaciones"));
        zonas = objs(seed.get("Zonas"));
        conversaciones = objs(seed.get("Conversaciones"));
    }

    /** Seed strings "/img/x" become URLs this server answers. */
    private JsonElement absolutas(JsonElement e) {
        if (e.isJsonObject())
            e.getAsJsonObject().entrySet().forEach(x -> x.setValue(absolutas(x.getValue())));
        else if (e.isJsonArray())
            for (int i = 0; i < e.getAsJsonArray().size(); i++)
                e.getAsJsonArray().set(i, absolutas(e.getAsJsonArray().get(i)));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img/"))
            return new JsonPrimitive(base + e.getAsString());
        return e;
    }

    static byte[] jpeg(Color color) {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- JSON helpers ----

    static List<JsonObject> objs(JsonElement a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null && a.isJsonArray()) a.getAsJsonArray().forEach(x -> l.add(x.getAsJsonObject()));
        return l;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer n(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> l = new ArrayList<>();
        if (o.has(k)) o.getAsJsonArray(k).forEach(x -> l.add(x.getAsInt()));
        return l;
    }

    /** An object from key/value pairs; null values are left out (as Gson leaves them out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            ((List<?>) v).forEach(x -> a.add(json(x)));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonObject porId(List<JsonObject> l, String k, Integer id) {
        return id == null ? null : l.stream().filter(o -> id.equals(n(o, k))).findFirst().orElse(null);
    }

    /** 5200 → "5.200". */
    static String miles(double v) {
        return String.format(Locale.ITALY, "%,d", Math.round(v));
    }

    static String ahora(DateTimeFormatter f) {
        return LocalDateTime.now().format(f);
    }

    // ---- look-ups ----

    JsonObject usuario(Integer id) { return porId(usuarios, "Id", id); }

    JsonObject propiedad(Integer id) { return porId(propiedades, "Id", id); }

    JsonObject unidad(Integer id) { return porId(unidades, "IdBienRaiz", id); }

    /** The unit's publication row, if it has one. */
    JsonObject publicacion(int idBienRaiz) { return porId(publicaciones, "IdBienRaiz", idBienRaiz); }

    /** A unit by IdBienRaiz, else a Propiedad by Id, else the unit of a publication's IdPropiedad; -1 = unused. */
    JsonObject item(Integer idPropiedad, Integer idBienRaiz) {
        if (idBienRaiz != null && idBienRaiz > 0) return unidad(idBienRaiz);
        if (idPropiedad == null || idPropiedad <= 0) return null;
        JsonObject p = propiedad(idPropiedad), pub = porId(publicaciones, "IdPropiedad", idPropiedad);
        return p != null ? p : pub == null ? null : unidad(n(pub, "IdBienRaiz"));
    }

    /** The item a record (favourite, conversation, quote) refers to. */
    JsonObject itemDe(JsonObject rec) {
        return rec.has("IdBienRaiz") ? unidad(n(rec, "IdBienRaiz")) : propiedad(n(rec, "IdPropiedad"));
    }

    static boolean esUnidad(JsonObject item) { return item.has("IdBienRaiz"); }

    /** "BR510" or "P1003", the same for an item and for records about it. */
    static String clave(JsonObject o) {
        return o.has("IdBienRaiz") ? "BR" + n(o, "IdBienRaiz") : "P" + (o.has("IdPropiedad") ? n(o, "IdPropiedad") : n(o, "Id"));
    }

    static boolean esDueno(JsonObject item, int idUsuario) { return ints(item, "_Duenos").contains(idUsuario); }

    static int op(JsonObject unidad) { return n(unidad, "IdTipoOperacion"); }

    JsonObject unidadProyecto(JsonObject p, String identificador) {
        for (JsonObject prog : objs(p.get("Programas")))
            for (JsonObject u : objs(prog.get("Propiedades")))
                if (Objects.equals(s(u, "Identificador"), identificador)) return u;
        return null;
    }

    // ---- answers' records ----

    /** User.Usuario (IdComuna as text) or ComentariosBienesRaices.Usuario (IdComuna a number). */
    JsonObject usuarioJson(JsonObject u, boolean comunaTexto) {
        JsonObject r = u.deepCopy();
        r.remove("Password");
        if (comunaTexto && s(r, "IdComuna") != null) r.addProperty("IdComuna", s(r, "IdComuna"));
        return r;
    }

    /** The User answer of LoginDeUsuario and ActualizacionUsuario. */
    JsonObject user(JsonObject u) {
        return obj("Exitosa", true, "Mensaje", "", "IdFacebook", s(u, "IdFacebook"), "Usuario", usuarioJson(u, true));
    }

    static String operacion(int op) {
        switch (op) {
            case 1: case 8: return "Venta";
            case 2: case 10: return "Arriendo";
            case 12: return "Venta / Arriendo";
            default: return "No en venta";
        }
    }

    static String tipo(Integer itp) { return itp != null && itp == 1 ? "Casa" : "Departamento"; }

    /** A unit as BienesRaicesC, with its owners and contacts. */
    JsonObject bienRaiz(JsonObject u) {
        JsonObject r = u.deepCopy();
        r.addProperty("TipoOperacion", operacion(op(u)));
        r.add("PerfilUsuario", json(ints(u, "_Duenos").stream()
                .map(id -> obj("Usuario", usuarioJson(usuario(id), false), "Perfil", 1)).collect(Collectors.toList())));
        r.add("Contactos", json(op(u) == 6 ? List.of() : ints(u, "_Contactos").stream().map(id -> {
            JsonObject c = usuario(id);
            List<JsonObject> tel = objs(c.get("Telefonos"));
            String celular = tel.isEmpty() ? "" : "+56 " + n(tel.get(0), "IdCodigoArea") + " " + n(tel.get(0), "Numero");
            return obj("Nombres", s(c, "NombresApellido"), "Email", s(c, "Email"), "TelefonoRedFija", "",
                    "TelefonoCelular", celular, "EsPublico", true, "EsCorredor", false);
        }).collect(Collectors.toList())));
        return r;
    }

    static double lat(JsonObject u) { return Double.parseDouble(s(u, "Latitud")); }

    static double lng(JsonObject u) { return Double.parseDouble(s(u, "Longitud")); }

    /** Units grouped into map points by equal coordinates, keyed "lat:lon". */
    Map<String, List<JsonObject>> puntos() {
        Map<String, List<JsonObject>> m = new LinkedHashMap<>();
        for (JsonObject u : unidades) m.computeIfAbsent(lat(u) + ":" + lng(u), k -> new ArrayList<>()).add(u);
        return m;
    }

    /** A point's map record (BienRaiz). */
    static JsonObject punto(String id, List<JsonObject> us) {
        JsonObject f = us.get(0);
        JsonObject venta = us.stream().filter(u -> op(u) == 8 || op(u) == 12).findFirst().orElse(null);
        JsonObject arriendo = us.stream().filter(u -> op(u) == 10).findFirst().orElse(null);
        JsonObject publicada = venta != null ? venta : arriendo;
        String[] ll = id.split(":");
        return obj("Id", id, "TO", venta != null ? "Venta" : arriendo != null ? "Arriendo" : "No en venta",
                "ITP", n(f, "IdTipoPropiedad"), "CN", us.size(), "LA", Double.parseDouble(ll[0]), "LN", Double.parseDouble(ll[1]),
                "IMG", s(f, "ImagenStreetView"), "TI", publicada == null ? null : s(publicada, "Titulo"),
                "CL", s(f, "DireccionCalle") + " " + s(f, "DireccionNumero"), "CM", s(f, "Comuna"),
                "SCD", us.stream().mapToInt(u -> n(u, "MetrosConstruccion")).min().getAsInt(),
                "SCH", us.stream().mapToInt(u -> n(u, "MetrosConstruccion")).max().getAsInt(),
                "PD", venta != null ? s(venta, "PrecioVenta") : arriendo != null ? s(arriendo, "PrecioArriendo")
                        : s(f, "PrecioValorizacion"),
                "RCO", publicada != null ? s(publicada, "FechaPublicacionDespliegue") : s(f, "FechaActualizacionAvaluoFiscal"));
    }

    /** A Propiedad's map record. */
    static JsonObject mapa(JsonObject p) {
        List<JsonElement> img = p.getAsJsonArray("Imagenes").asList();
        return obj("Id", p.get("Id"), "TI", s(p, "Titulo"), "CM", s(p, "Comuna"), "PD", s(p, "PrecioDespliegue"),
                "PUF", p.get("PrecioUF"), "ITO", p.get("IdTipoOperacion"), "IEP", p.get("IdEstadoPropiedad"),
                "ITP", p.get("IdTipoPropiedad"), "LA", lat(p), "LN", lng(p), "IMG", img.isEmpty() ? null : img.get(0),
                "MF", img.isEmpty() ? "Sin fotos" : img.size() + " fotos", "MM", String.valueOf(Math.round(d(p, "MetrosUtiles"))),
                "MU", p.get("MetrosUtiles"), "CD", p.get("Dormitorios"), "CB", p.get("Banos"),
                "RCO", s(p, "FechaPublicacionDespliegue"), "TO", s(p, "TipoOperacion"));
    }

    /** A panel row (PropiedadListada) for a Propiedad or a unit; callers add FechaCreacion and the rest. */
    JsonObject fila(JsonObject item) {
        if (!esUnidad(item)) {
            List<JsonElement> img = item.getAsJsonArray("Imagenes").asList();
            return obj("Id", item.get("Id"), "IdPropiedad", item.get("Id"), "IdTipoOperacion", item.get("IdTipoOperacion"),
                    "IdEstadoPropiedad", item.get("IdEstadoPropiedad"), "IdTipoPropiedad", item.get("IdTipoPropiedad"),
                    "Direccion", s(item, "DireccionCalle") + " " + s(item, "DireccionNumero"), "Comuna", s(item, "Comuna"),
                    "TipoPropiedad", tipo(n(item, "IdTipoPropiedad")),
                    "EstadoPropiedad", n(item, "IdEstadoPropiedad") == 1 ? "Nueva" : "Usada",
                    "TipoOperacion", s(item, "TipoOperacion"), "PrecioDespliegue", s(item, "PrecioDespliegue"),
                    "PrecioValorizacion", s(item, "PrecioDespliegue"),
                    "MetrosConstruidosUtiles", String.valueOf(Math.round(d(item, "MetrosUtiles"))),
                    "Dormitorios", item.get("Dormitorios"), "Baños", item.get("Banos"), "EstaPublicada", item.get("EstaPublicada"),
                    "ImagenPrincipal", img.isEmpty() ? null : img.get(0), "ImagenPrincipalPropiedad", img.isEmpty() ? null : img.get(0));
        }
        List<JsonObject> img = objs(item.get("Imagenes"));
        String principal = img.isEmpty() ? null : s(img.get(0), "RutaImagen");
        JsonObject pub = publicacion(n(item, "IdBienRaiz"));
        return obj("Id", item.get("IdBienRaiz"), "IdBienRaiz", item.get("IdBienRaiz"), "IdTipoOperacion", op(item),
                "IdTipoPropiedad", item.get("IdTipoPropiedad"), "Direccion", s(item, "Direccion"), "Comuna", s(item, "Comuna"),
                "TipoPropiedad", tipo(n(item, "IdTipoPropiedad")), "TipoOperacion", operacion(op(item)),
                "PrecioDespliegue", s(item, "PrecioValorizacion"), "PrecioValorizacion", s(item, "PrecioValorizacion"),
                "MetrosConstruidosUtiles", String.valueOf(n(item, "MetrosConstruccion")),
                "Dormitorios", item.get("CantidadDormitorios"), "Baños", item.get("CantidadBaños"),
                "ImagenPrincipal", principal, "ImagenStreetView", s(item, "ImagenStreetView"),
                "ImagenPrincipalPropiedad", principal != null ? principal : s(item, "ImagenStreetView"),
                "IdPropiedad", pub == null ? null : pub.get("IdPropiedad"), "EstaPublicada", pub == null ? null : pub.get("EstaPublicada"));
    }

    /** A conversation (ObtenerConversaciones.Conversacion) as the user sees it. */
    JsonObject conversacion(JsonObject c, int idUsuario) {
        JsonObject item = itemDe(c);
        List<JsonObject> mensajes = objs(c.get("Mensajes"));
        long noLeidos = mensajes.stream().filter(m -> n(m, "IdUsuario") != idUsuario && !m.get("MensajeVisto").getAsBoolean()).count();
        return obj("Id", c.get("Id"), "FechaCreacion", s(c, "FechaCreacion"), "EsVisible", true,
                esUnidad(item) ? "BienRaiz" : "Propiedad", esUnidad(item) ? bienRaiz(item) : item,
                "Mensajes", mensajes.stream().map(m -> mensaje(c, m)).collect(Collectors.toList()), "MensajesNoLeidos", noLeidos);
    }

    JsonObject mensaje(JsonObject c, JsonObject m) {
        return obj("Id", m.get("Id"), "IdChatConversacion", c.get("Id"), "IdTipoChatMensaje", 1, "TipoChatMensaje", "Texto",
                "FechaCreacion", s(m, "FechaCreacion"), "Mensaje", s(m, "Mensaje"), "MensajeVisto", m.get("MensajeVisto"),
                "EsVisible", true, "Usuario", usuarioJson(usuario(n(m, "IdUsuario")), true));
    }

    /** The starter and the item's current owners take part in a conversation. */
    boolean participa(JsonObject c, int idUsuario) {
        return n(c, "IdUsuario") == idUsuario || esDueno(itemDe(c), idUsuario);
    }
}
