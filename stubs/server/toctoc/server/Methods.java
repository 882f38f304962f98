// Stand-in for the app's web service: one handler per method of network.md §4 and §9, working on
// the in-memory State. ✱ methods are registered with conUsuario.
package toctoc.server;

import static toctoc.server.State.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Methods {
    /** A failed call: answered as {"Exitosa":false,"Mensaje":...}. */
    static final class Falla extends RuntimeException {
        Falla(String mensaje) { super(mensaje, null, false, false); }
    }

    /** The form fields of one call and the user its IdUsuario names. */
    static final class Req {
        final Map<String, String> f;
        final JsonObject usuario;
        final int uid;

        Req(Map<String, String> f, JsonObject usuario) {
            this.f = f;
            this.usuario = usuario;
            this.uid = usuario == null ? 0 : n(usuario, "Id");
        }

        String texto(String k) { return f.get(k); }

        Integer entero(String k) {
            Double v = decimal(k);
            return v == null ? null : v.intValue();
        }

        Double decimal(String k) {
            String v = f.get(k);
            if (v == null || v.isBlank() || v.equals("null")) return null;
            try {
                return Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new Falla("Dato inválido: " + k);
            }
        }

        double coord(String k) {
            Double v = decimal(k);
            if (v == null) throw new Falla("Falta " + k);
            return v;
        }

        boolean logico(String k) { return "true".equalsIgnoreCase(f.get(k)); }
    }

    interface Metodo { JsonObject run(Req r); }

    private final State st;
    private final Map<String, Metodo> metodos = new HashMap<>();

    Methods(State st) {
        this.st = st;
        metodos.put("LoginDeUsuario", this::login);
        metodos.put("RegistroDeUsuario", this::registro);
        metodos.put("RecuperarPass", r -> {
            if (porEmail(r.texto("Email")) == null) throw new Falla("Email no registrado");
            return ok();
        });
        metodos.put("BusquedaPropiedades", this::busqueda);
        metodos.put("BusquedaPropiedadesAvanzado", this::avanzado);
        metodos.put("BusquedaBienesRaices", this::bienesRaices);
        metodos.put("BuscarPropiedadCasaNuevo", this::propiedad);
        metodos.put("BuscarPropiedadCasaUsado", this::propiedad);
        metodos.put("BuscarBienRaiz", r -> ok("BienRaiz", st.bienRaiz(unidad(r.entero("IdBienRaiz")))));
        metodos.put("ListarRegiones", r -> ok("Regiones", st.regiones));
        metodos.put("ObtenerComunas", r -> ok("Comunas", st.comunas.stream()
                .filter(c -> n(c, "_IdRegion").equals(r.entero("IdRegion"))).collect(Collectors.toList())));
        metodos.put("EnviarFormulario", this::formulario);
        metodos.put("ResumenArea", this::resumen);
        conUsuario("AgregarPropiedadFavorito", r -> favorito(r, true));
        conUsuario("QuitarPropiedadFavorito", r -> favorito(r, false));
        conUsuario("ListarFavoritos", this::favoritos);
        conUsuario("ListarPublicaciones", this::publicaciones);
        conUsuario("ListarCotizaciones", this::cotizaciones);
        conUsuario("ListarTasaciones", r -> ok("Tasaciones", delUsuario(st.tasaciones, r.uid).stream().map(t -> {
            JsonObject fila = st.fila(st.itemDe(t));
            fila.addProperty("IdTipoOperacion", 6);
            fila.addProperty("FechaCreacion", s(t, "FechaCreacion"));
            return fila;
        }).collect(Collectors.toList())));
        conUsuario("ListarPublicacionesComentadas", this::comentadas);
        conUsuario("ObtenerBusquedaZonaPorUsuario", r -> ok("BusquedasUsuario",
                st.zonas.stream().filter(z -> n(z, "_IdUsuario") == r.uid).collect(Collectors.toList())));
        conUsuario("AlmacenarBusquedaZona", this::almacenarZona);
        conUsuario("EnviarMensajeChat", this::enviarMensaje);
        conUsuario("ObtenerConversaciones", r -> conversaciones(r, st.item(r.entero("IdPropiedad"), r.entero("IdBienRaiz"))));
        conUsuario("ObtenerConversacionesBienRaiz", r -> conversaciones(r, st.unidad(r.entero("IdBienRaiz"))));
        conUsuario("ObtenerMensajesConversacion", this::mensajes);
        conUsuario("RegistrarYoVivoAqui", r -> propietario(r, true));
        conUsuario("SoyPropietario", r -> propietario(r, r.logico("EsPropietario")));
        conUsuario("DespublicarBienRaiz", this::despublicar);
        conUsuario("AlmacenarPublicacionIncompleta", this::almacenar);
        conUsuario("SubirImagenPropiedadIncompleta", r -> {
            borrador(r).getAsJsonArray("Fotos").add(guardarImagen(r));
            return ok();
        });
        conUsuario("SubirImagenBienRaiz", this::subirImagenBienRaiz);
        conUsuario("PublicarDesdePublicacionIncompleta", this::publicar);
        conUsuario("CotizarProyectoPropiedadCasa", this::cotizar);
        conUsuario("ActualizacionUsuario", this::actualizacion);
    }

    private void conUsuario(String nombre, Metodo m) {
        metodos.put(nombre, r -> {
            if (r.usuario == null) throw new Falla("Debes iniciar sesión");
            return m.run(r);
        });
    }

    boolean existe(String nombre) { return metodos.containsKey(nombre); }

    /** Runs a method on form fields; the answer's JSON text, without internal ("_") keys. */
    String run(String nombre, Map<String, String> form) {
        try {
            Req r = new Req(form, st.usuario(new Req(form, null).entero("IdUsuario")));
            return limpio(metodos.get(nombre).run(r)).toString();
        } catch (Falla f) {
            return obj("Exitosa", false, "Mensaje", f.getMessage()).toString();
        }
    }

    private static JsonElement limpio(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject r = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> { if (!x.getKey().startsWith("_")) r.add(x.getKey(), limpio(x.getValue())); });
            return r;
        }
        if (e.isJsonArray()) {
            JsonArray r = new JsonArray();
            e.getAsJsonArray().forEach(x -> r.add(limpio(x)));
            return r;
        }
        return e;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("Exitosa", true);
        o.addProperty("Mensaje", "");
        return o;
    }

    private static boolean vacio(String s) { return s == null || s.isBlank(); }

    private static List<JsonObject> delUsuario(List<JsonObject> l, int uid) {
        return l.stream().filter(x -> n(x, "IdUsuario") == uid).collect(Collectors.toList());
    }

    private JsonObject unidad(Integer id) {
        JsonObject u = st.unidad(id);
        if (u == null) u = st.item(id, null);  // a publication's IdPropiedad
        if (u == null || !esUnidad(u)) throw new Falla("Propiedad no encontrada");
        return u;
    }

    // ---- account ----

    private JsonObject porEmail(String email) {
        return st.usuarios.stream().filter(u -> s(u, "Email").equalsIgnoreCase(email == null ? "" : email.trim()))
                .findFirst().orElse(null);
    }

    private JsonObject login(Req r) {
        JsonObject u = porEmail(r.texto("Email"));
        if (u == null || !s(u, "Password").equals(r.texto("Password"))) throw new Falla("Email o contraseña incorrectos");
        return st.user(u);
    }

    private int siguienteTelefono() {
        return st.usuarios.stream().flatMap(u -> objs(u.get("Telefonos")).stream()).mapToInt(t -> n(t, "Id")).max().orElse(0) + 1;
    }

    private JsonObject registro(Req r) {
        String email = r.texto("Email"), nombres = r.texto("Nombres"), apellido = r.texto("ApellidoPaterno");
        if (vacio(email) || vacio(r.texto("Password"))) throw new Falla("Ingresa tu email y una contraseña");
        if (porEmail(email) != null) throw new Falla("El email ya está registrado");
        Integer telefono = r.entero("Telefono"), idComuna = r.entero("IdComuna");
        JsonObject comuna = porId(st.comunas, "Id", idComuna);
        JsonObject u = obj("Id", st.usuarios.stream().mapToInt(x -> n(x, "Id")).max().orElse(0) + 1,
                "Email", email.trim(), "Password", r.texto("Password"), "Nombres", nombres, "ApellidoPaterno", apellido,
                "NombresApellido", ((nombres == null ? "" : nombres) + " " + (apellido == null ? "" : apellido)).trim(),
                "Rut", vacio(r.texto("Rut")) ? null : r.texto("Rut"),
                "Telefonos", telefono == null || telefono <= 0 ? null
                        : List.of(obj("Id", siguienteTelefono(), "IdCodigoArea", r.entero("IdCodigoArea"), "Numero", telefono)),
                "IdComuna", idComuna, "IdRegion", comuna == null ? null : comuna.get("_IdRegion"),
                "Direccion", r.texto("Direccion"), "DireccionNumero", r.texto("DireccionNumero"),
                "DireccionDepto", r.texto("DireccionDepto"), "IdFacebook", r.texto("IdFacebook"), "AceptaRecibirNovedades", false);
        st.usuarios.add(u);
        return ok("Usuario", st.user(u));
    }

    private JsonObject actualizacion(Req r) {
        if (vacio(r.texto("Rut"))) throw new Falla("Ingresa tu RUT");
        JsonObject u = r.usuario;
        u.addProperty("Rut", r.texto("Rut").trim());
        Integer numero = r.entero("Numero"), idTelefono = r.entero("IdTelefono");
        if (numero != null && numero > 0) {
            if (!u.has("Telefonos")) u.add("Telefonos", new JsonArray());
            JsonObject t = porId(objs(u.get("Telefonos")), "Id", idTelefono == null || idTelefono == 0 ? null : idTelefono);
            if (t == null) u.getAsJsonArray("Telefonos").add(t = obj("Id", siguienteTelefono()));
            t.addProperty("IdCodigoArea", r.entero("IdCodigoArea"));
            t.addProperty("Numero", numero);
        }
        return st.user(u);
    }

    // ---- map and search ----

    /** The search engine's filter, from a FiltroBusqueda or from BusquedaPropiedadesAvanzado's fields. */
    static final class Filtro {
        boolean nuevo, usado, arriendo, p6, p8, p10;
        Integer tipo, dormitorios, banos;
        Double precioDesde, precioHasta, supDesde, supHasta;
        int moneda = 2;
        JsonArray zona;  // CoordenadasDibujo's points ({latitude, longitude}), when a zone is given

        static Filtro de(JsonObject f) {
            Filtro x = new Filtro();
            x.nuevo = si(f, "NuevoEnVenta");
            x.usado = x.p8 = si(f, "UsadoEnVentaCorredor") && si(f, "UsadoEnVentaParticular");
            x.arriendo = x.p10 = si(f, "ArriendoCorredor") && si(f, "ArriendoParticular");
            x.p6 = si(f, "NoEnVenta");
            x.tipo = positivo(n(f, "IdTipoPropiedad"));
            x.dormitorios = n(f, "CantidadDormitoriosDesde");
            x.banos = n(f, "CantidadBanosDesde");
            x.precioDesde = numero(s(f, "PrecioDesde"));
            x.precioHasta = numero(s(f, "PrecioHasta"));
            x.supDesde = numero(s(f, "SuperficieDesde"));
            x.supHasta = numero(s(f, "SuperficieHasta"));
            if (n(f, "IdMoneda") != null) x.moneda = n(f, "IdMoneda");
            if (s(f, "CoordenadasDibujo") != null) x.zona = JsonParser.parseString(s(f, "CoordenadasDibujo")).getAsJsonArray();
            return x;
        }

        /** Inside the zone's polygon (ray casting); with no zone, everywhere. */
        boolean enZona(JsonObject m) {
            if (zona == null) return true;
            boolean dentro = false;
            for (int i = 0, j = zona.size() - 1; i < zona.size(); j = i++) {
                JsonObject a = zona.get(i).getAsJsonObject(), b = zona.get(j).getAsJsonObject();
                double la = d(a, "latitude"), na = d(a, "longitude"), lb = d(b, "latitude"), nb = d(b, "longitude");
                if ((la > d(m, "LA")) != (lb > d(m, "LA")) && d(m, "LN") < (nb - na) * (d(m, "LA") - la) / (lb - la) + na)
                    dentro = !dentro;
            }
            return dentro;
        }

        private static boolean si(JsonObject f, String k) { return f.has(k) && !f.get(k).isJsonNull() && f.get(k).getAsBoolean(); }

        private static Integer positivo(Integer v) { return v == null || v < 0 ? null : v; }

        private static Double positivo(Double v) { return v == null || v < 0 ? null : v; }

        private static Double numero(String t) {
            try {
                return vacio(t) ? null : Double.valueOf(t.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        private static boolean entre(double v, Double desde, Double hasta) {
            return (desde == null || v >= desde) && (hasta == null || v <= hasta);
        }

        /** A Propiedad's map record. */
        boolean propiedad(JsonObject m) {
            int ito = n(m, "ITO"), iep = n(m, "IEP");
            boolean clase = ito == 1 ? (iep == 1 ? nuevo : usado) : ito == 2 && arriendo;
            double precio = moneda == 1 ? d(m, "PUF") * VALOR_UF : d(m, "PUF");
            return clase && (tipo == null || tipo == 0 || tipo.equals(n(m, "ITP")))
                    && (dormitorios == null || d(m, "CD") >= dormitorios) && (banos == null || d(m, "CB") >= banos)
                    && entre(precio, precioDesde, precioHasta) && entre(d(m, "MU"), supDesde, supHasta);
        }

        /** A point's units. */
        boolean punto(List<JsonObject> us) {
            return us.stream().anyMatch(u -> op(u) == 6 && p6 || (op(u) == 8 || op(u) == 12) && p8 || (op(u) == 10 || op(u) == 12) && p10);
        }
    }

    private JsonObject busqueda(Req r) {
        Filtro f = null;
        if (!vacio(r.texto("FiltroBusqueda"))) {
            try {
                JsonElement e = JsonParser.parseString(r.texto("FiltroBusqueda"));
                if (e.isJsonObject()) f = Filtro.de(e.getAsJsonObject());
            } catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException e) {
                throw new Falla("Filtro de búsqueda inválido");
            }
        }
        return buscar(f, r.coord("LatitudNE"), r.coord("LongitudNE"), r.coord("LatitudSO"), r.coord("LongitudSO"));
    }

    private JsonObject avanzado(Req r) {
        Filtro f = new Filtro();
        int estado = r.entero("IdEstadoPropiedad") == null ? -1 : r.entero("IdEstadoPropiedad");
        boolean venta = r.logico("EnVenta"), brs = r.logico("IncluyeBienesRaices"), toctoc = r.logico("PrecioToctoc");
        f.nuevo = venta && estado != 2;
        f.usado = venta && estado != 1;
        f.arriendo = r.logico("EnArriendo");
        f.p6 = brs && !toctoc;
        f.p8 = f.p10 = brs || toctoc;
        f.tipo = Filtro.positivo(r.entero("IdTipoPropiedad"));
        f.dormitorios = Filtro.positivo(r.entero("CantidadDormitorios"));
        f.banos = Filtro.positivo(r.entero("CantidadBanos"));
        f.precioDesde = Filtro.positivo(r.decimal("PrecioDesde"));
        f.precioHasta = Filtro.positivo(r.decimal("PrecioHasta"));
        f.supDesde = Filtro.positivo(r.decimal("SuperficieDesde"));
        f.supHasta = Filtro.positivo(r.decimal("SuperficieHasta"));
        if (r.entero("IdTipoMoneda") != null) f.moneda = r.entero("IdTipoMoneda");
        return buscar(f, r.coord("X1"), r.coord("Y1"), r.coord("X2"), r.coord("Y2"));
    }

    /** Records inside the bounds (any two opposite corners) that pass the filter; no filter, everything. */
    private JsonObject buscar(Filtro f, double lat1, double lng1, double lat2, double lng2) {
        Predicate<JsonObject> dentro = m -> d(m, "LA") >= Math.min(lat1, lat2) && d(m, "LA") <= Math.max(lat1, lat2)
                && d(m, "LN") >= Math.min(lng1, lng2) && d(m, "LN") <= Math.max(lng1, lng2) && (f == null || f.enZona(m));
        List<JsonObject> props = st.propiedades.stream().map(State::mapa)
                .filter(m -> dentro.test(m) && (f == null || f.propiedad(m))).collect(Collectors.toList());
        List<JsonObject> puntos = new ArrayList<>();
        st.puntos().forEach((id, us) -> {
            JsonObject p = punto(id, us);
            if (dentro.test(p) && (f == null || f.punto(us))) puntos.add(p);
        });
        Predicate<JsonObject> nuevo = m -> n(m, "ITO") == 1 && n(m, "IEP") == 1, usado = m -> n(m, "ITO") == 1 && n(m, "IEP") != 1;
        return ok("Propiedades", props, "EstadisticasBienesRaices", puntos,
                "TotalVentaNuevo", (double) props.stream().filter(nuevo).count(),
                "TotalVentaUsado", (double) props.stream().filter(usado).count(),
                "TotalArriendos", (double) props.stream().filter(m -> n(m, "ITO") == 2).count(),
                "TotalNoAlaVenta", (double) puntos.stream().filter(p -> s(p, "TO").equals("No en venta")).count(),
                "TotalOportunidades", 0.0, "TotalUltimasVentas", 0.0,
                "TotalComunas", (double) props.stream().map(m -> s(m, "CM")).distinct().count(),
                "ValorUF", VALOR_UF, "EstaEnAreaCobertura", true, "NoEstabaLaPropiedadBuscada", false);
    }

    /** Stores the user's zone: the filter with its CoordenadasDibujo, under a name. */
    private JsonObject almacenarZona(Req r) {
        if (vacio(r.texto("Nombre"))) throw new Falla("Ingresa un nombre para la zona");
        JsonElement filtro = JsonParser.parseString(r.texto("FiltroBusqueda"));
        JsonObject z = obj("_IdUsuario", r.uid, "Id", String.valueOf(st.zonas.stream().mapToInt(x -> Integer.parseInt(s(x, "Id"))).max().orElse(0) + 1),
                "Nombre", r.texto("Nombre").trim(), "FiltroBusqueda", filtro, "FechaCreacion", ahora(DIA));
        st.zonas.add(z);
        return ok("BusquedasUsuario", List.of(z));
    }

    private JsonObject bienesRaices(Req r) {
        double lat = r.coord("Latitud"), lng = r.coord("Longitud");
        List<JsonObject> us = st.unidades.stream()
                .filter(u -> Math.abs(State.lat(u) - lat) < 1e-7 && Math.abs(State.lng(u) - lng) < 1e-7).collect(Collectors.toList());
        JsonObject f = us.isEmpty() ? new JsonObject() : us.get(0);
        return ok("BienesRaices", us.stream().map(st::bienRaiz).collect(Collectors.toList()),
                "ImagenStreetView", s(f, "ImagenStreetView"), "Id", us.isEmpty() ? null : lat + ":" + lng,
                "Latitud", lat, "Longitud", lng, "Calle", s(f, "DireccionCalle"), "NroCalle", s(f, "DireccionNumero"),
                "Comuna", s(f, "Comuna"));
    }

    private JsonObject propiedad(Req r) {
        JsonObject p = st.propiedad(r.entero("IdPropiedad"));
        if (p == null) throw new Falla("Propiedad no encontrada");
        return ok("Propiedad", p);
    }

    /** §9: Casa then Departamento, zeros for a type with none in the bounds; whole numbers. */
    private JsonObject resumen(Req r) {
        double lat1 = r.coord("LatitudNE"), lng1 = r.coord("LongitudNE"), lat2 = r.coord("LatitudSO"), lng2 = r.coord("LongitudSO");
        Map<Integer, double[]> suma = new TreeMap<>(Map.of(1, new double[3], 2, new double[3]));  // type → count, m², UF
        Predicate<double[]> dentro = ll -> ll[0] >= Math.min(lat1, lat2) && ll[0] <= Math.max(lat1, lat2)
                && ll[1] >= Math.min(lng1, lng2) && ll[1] <= Math.max(lng1, lng2);
        for (JsonObject p : st.propiedades)
            if (dentro.test(new double[] {lat(p), lng(p)}))
                sumar(suma.computeIfAbsent(n(p, "IdTipoPropiedad"), k -> new double[3]), d(p, "MetrosUtiles"), d(p, "PrecioUF"));
        for (JsonObject u : st.unidades)
            if (dentro.test(new double[] {lat(u), lng(u)}))
                sumar(suma.computeIfAbsent(n(u, "IdTipoPropiedad"), k -> new double[3]), d(u, "MetrosConstruccion"),
                        d(u, "PrecioPreponderante"));
        if (suma.values().stream().allMatch(v -> v[0] == 0)) throw new Falla("No hay propiedades en esta área");
        return ok("EstadisticasPropiedad", suma.entrySet().stream().map(e -> {
            double[] v = e.getValue();
            return obj("TipoPropiedad", tipo(e.getKey()), "IdTipoPropiedad", e.getKey(), "SumaPropiedades", (int) v[0],
                    "SumaMetrosConst", Math.round(v[1]), "SumaValorizacion", Math.round(v[2]),
                    "MetrajePromedio", Math.round(v[1] / v[0]), "PrecioPromedio", Math.round(v[2] / v[0]),
                    "PrecioMetro", v[1] == 0 ? 0 : Math.round(v[2] / v[1]));
        }).collect(Collectors.toList()));
    }

    private static void sumar(double[] v, double metros, double uf) {
        v[0]++;
        v[1] += metros;
        v[2] += uf;
    }

    // ---- favourites and panel lists ----

    private JsonObject favorito(Req r, boolean agregar) {
        JsonObject item = st.item(r.entero("IdPropiedad"), r.entero("IdBienRaiz"));
        if (item == null) throw new Falla("Propiedad no encontrada");
        st.favoritos.removeIf(f -> n(f, "IdUsuario") == r.uid && clave(f).equals(clave(item)));
        if (agregar)
            st.favoritos.add(obj("IdUsuario", r.uid, esUnidad(item) ? "IdBienRaiz" : "IdPropiedad",
                    esUnidad(item) ? item.get("IdBienRaiz") : item.get("Id"), "FechaCreacion", ahora(FILA)));
        return ok();
    }

    private JsonObject favoritos(Req r) {
        List<JsonObject> props = new ArrayList<>(), brs = new ArrayList<>();
        for (JsonObject f : delUsuario(st.favoritos, r.uid)) {
            JsonObject item = st.itemDe(f), fila = st.fila(item);
            fila.addProperty("FechaCreacion", s(f, "FechaCreacion"));
            (esUnidad(item) ? brs : props).add(fila);
        }
        return ok("PropiedadesFavoritos", props, "BienRaicesFavoritos", brs);
    }

    private JsonObject publicaciones(Req r) {
        return ok("Publicaciones", delUsuario(st.publicaciones, r.uid).stream().map(p -> {
            JsonObject fila = st.fila(st.unidad(n(p, "IdBienRaiz")));
            fila.addProperty("FechaCreacion", s(p, "FechaCreacion"));
            fila.addProperty("EsPropietario", true);
            return fila;
        }).collect(Collectors.toList()));
    }

    private JsonObject cotizaciones(Req r) {
        return ok("Cotizaciones", delUsuario(st.cotizaciones, r.uid).stream()
                .sorted(Comparator.comparing((JsonObject c) -> s(c, "Fecha")).reversed()).map(c -> {
                    JsonObject p = st.propiedad(n(c, "IdPropiedad")), u = st.unidadProyecto(p, s(c, "Identificador"));
                    JsonObject fila = st.fila(p);
                    String precio = "UF " + miles(d(u, "Precio"));
                    fila.addProperty("DatosPlanta", s(u, "Nombre") + " · " + n(u, "Dormitorios") + "D " + n(u, "Banos") + "B · "
                            + s(u, "MetrosUtiles") + " m²");
                    fila.addProperty("PrecioValorizacion", precio);
                    fila.addProperty("PrecioDespliegue", precio);
                    fila.addProperty("FechaCreacion", LocalDateTime.parse(s(c, "Fecha")).format(FILA));
                    return fila;
                }).collect(Collectors.toList()));
    }

    private JsonObject comentadas(Req r) {
        Map<String, JsonObject> filas = new LinkedHashMap<>();
        for (JsonObject c : delUsuario(st.conversaciones, r.uid)) {
            JsonObject item = st.itemDe(c);
            if (esDueno(item, r.uid)) continue;
            JsonObject fila = filas.computeIfAbsent(clave(item), k -> st.fila(item));
            fila.addProperty("NumeroComentarios", (n(fila, "NumeroComentarios") == null ? 0 : n(fila, "NumeroComentarios"))
                    + c.getAsJsonArray("Mensajes").size());
        }
        return ok("Propiedades", new ArrayList<>(filas.values()));
    }

    // ---- chat ----

    private JsonObject conversacionDe(Req r) {
        JsonObject c = porId(st.conversaciones, "Id", r.entero("IdConversacion"));
        if (c == null || !st.participa(c, r.uid)) throw new Falla("Conversación no encontrada");
        return c;
    }

    private JsonObject enviarMensaje(Req r) {
        if (vacio(r.texto("Mensaje"))) throw new Falla("Escribe un mensaje");
        JsonObject c;
        Integer idConversacion = r.entero("IdConversacion");
        if (idConversacion != null && idConversacion > 0) c = conversacionDe(r);
        else {
            JsonObject item = st.item(r.entero("IdPropiedad"), r.entero("IdBienRaiz"));
            if (item == null) throw new Falla("Propiedad no encontrada");
            c = st.conversaciones.stream().filter(x -> n(x, "IdUsuario") == r.uid && clave(x).equals(clave(item)))
                    .findFirst().orElse(null);
            if (c == null) {
                c = obj("Id", st.conversaciones.stream().mapToInt(x -> n(x, "Id")).max().orElse(0) + 1, "IdUsuario", r.uid,
                        esUnidad(item) ? "IdBienRaiz" : "IdPropiedad", esUnidad(item) ? item.get("IdBienRaiz") : item.get("Id"),
                        "FechaCreacion", ahora(ISO), "Mensajes", new JsonArray());
                st.conversaciones.add(c);
            }
        }
        int id = st.conversaciones.stream().flatMap(x -> objs(x.get("Mensajes")).stream()).mapToInt(m -> n(m, "Id")).max().orElse(0) + 1;
        c.getAsJsonArray("Mensajes").add(obj("Id", id, "IdUsuario", r.uid, "Mensaje", r.texto("Mensaje"),
                "FechaCreacion", ahora(ISO), "MensajeVisto", false));
        return ok();
    }

    /** The item's conversations the user started or, as owner, receives; the user's own first. */
    private JsonObject conversaciones(Req r, JsonObject item) {
        if (item == null) throw new Falla("Propiedad no encontrada");
        List<JsonObject> cs = st.conversaciones.stream()
                .filter(c -> clave(c).equals(clave(item)) && (n(c, "IdUsuario") == r.uid || esDueno(item, r.uid)))
                .sorted(Comparator.comparing((JsonObject c) -> n(c, "IdUsuario") != r.uid).thenComparing(c -> n(c, "Id")))
                .map(c -> st.conversacion(c, r.uid)).collect(Collectors.toList());
        if (cs.isEmpty()) throw new Falla("No hay conversaciones");
        return ok("Conversaciones", cs);
    }

    private JsonObject mensajes(Req r) {
        JsonObject c = conversacionDe(r);
        for (JsonObject m : objs(c.get("Mensajes")))
            if (n(m, "IdUsuario") != r.uid) m.addProperty("MensajeVisto", true);
        return ok("Mensajes", objs(c.get("Mensajes")).stream().map(m -> st.mensaje(c, m)).collect(Collectors.toList()));
    }

    // ---- ownership and publishing ----

    private JsonObject propietario(Req r, boolean es) {
        JsonObject u = unidad(r.entero("IdBienRaiz"));
        JsonArray duenos = u.getAsJsonArray("_Duenos");
        if (es) {
            if (!esDueno(u, r.uid)) duenos.add(r.uid);
        } else if (!duenos.remove(new JsonPrimitive(r.uid))) {
            throw new Falla("No figuras como propietario de esta propiedad");
        }
        return ok();
    }

    private JsonObject despublicar(Req r) {
        JsonObject u = unidad(r.entero("IdBienRaiz"));
        if (!esDueno(u, r.uid)) throw new Falla("Solo el propietario puede despublicar");
        if (op(u) == 6) throw new Falla("La propiedad no está publicada");
        u.addProperty("IdTipoOperacion", 6);
        u.addProperty("PrecioValorizacion", "UF " + miles(d(u, "PrecioPreponderante")));
        u.remove("PrecioVenta");
        u.remove("PrecioArriendo");
        u.add("_Contactos", new JsonArray());
        JsonObject pub = st.publicacion(n(u, "IdBienRaiz"));
        if (pub != null) pub.addProperty("EstaPublicada", false);
        return ok();
    }

    private JsonObject almacenar(Req r) {
        if (vacio(r.texto("Guid"))) throw new Falla("Publicación no encontrada");
        if (st.unidad(r.entero("IdBienRaiz")) == null) throw new Falla("Propiedad no encontrada");
        Integer precio = r.entero("PrecioDesde"), op = r.entero("IdTipoOperacion");
        if (precio == null || precio <= 0) throw new Falla("Ingresa un precio");
        if (op == null || op != 1 && op != 2) throw new Falla("Indica si es venta o arriendo");
        JsonObject borrador = new JsonObject();
        r.f.forEach(borrador::addProperty);
        borrador.addProperty("IdUsuario", r.uid);
        borrador.add("Fotos", new JsonArray());
        st.borradores.put(r.texto("Guid"), borrador);
        return ok();
    }

    private JsonObject borrador(Req r) {
        JsonObject b = r.texto("Guid") == null ? null : st.borradores.get(r.texto("Guid"));
        if (b == null || n(b, "IdUsuario") != r.uid) throw new Falla("Publicación no encontrada");
        return b;
    }

    /** The Base64 JPEG in "Imagen", kept under a new name; its URL. */
    private String guardarImagen(Req r) {
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(r.texto("Imagen") == null ? "" : r.texto("Imagen"));
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (jpeg.length == 0) throw new Falla("Imagen inválida");
        String nombre = "foto" + (st.imagenes.size() + 1) + ".jpg";
        st.imagenes.put(nombre, jpeg);
        return st.base + "/img/" + nombre;
    }

    /** Adds the photo to the unit, last in its Imagenes. */
    private JsonObject subirImagenBienRaiz(Req r) {
        JsonArray imagenes = unidad(r.entero("IdBienRaiz")).getAsJsonArray("Imagenes");
        String url = guardarImagen(r);
        imagenes.add(obj("IdImagen", imagenes.size() + 1, "RutaImagen", url, "NumeroOrden", imagenes.size() + 1));
        return ok();
    }

    private JsonObject publicar(Req r) {
        JsonObject b = borrador(r);
        st.borradores.remove(r.texto("Guid"));
        Req d = new Req(new HashMap<>(), null);
        b.entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) d.f.put(e.getKey(), e.getValue().getAsString()); });
        JsonObject u = st.unidad(d.entero("IdBienRaiz"));
        boolean venta = d.entero("IdTipoOperacion") == 1;
        int idPropiedad = Math.max(2000, st.publicaciones.stream().mapToInt(p -> p.has("IdPropiedad") ? n(p, "IdPropiedad") : 0)
                .max().orElse(0)) + 1;
        String precio = (Integer.valueOf(1).equals(d.entero("IdMoneda")) ? "$ " : "UF ") + miles(d.entero("PrecioDesde"));
        u.addProperty("IdTipoOperacion", venta ? 8 : 10);
        u.remove("PrecioVenta");
        u.remove("PrecioArriendo");
        u.addProperty(venta ? "PrecioVenta" : "PrecioArriendo", precio);
        u.addProperty("PrecioValorizacion", precio);
        u.addProperty("Titulo", d.texto("Titulo"));
        u.add("BienRaizAtributos", obj("Observacion", d.texto("Descripcion")));
        u.addProperty("FechaPublicacionDespliegue", ahora(DIA));
        JsonArray imagenes = new JsonArray();
        for (JsonElement foto : b.getAsJsonArray("Fotos"))
            imagenes.add(obj("IdImagen", imagenes.size() + 1, "RutaImagen", foto, "NumeroOrden", imagenes.size() + 1));
        u.add("Imagenes", imagenes);
        if (d.entero("CantidadDormitorios") != null) u.addProperty("CantidadDormitorios", d.entero("CantidadDormitorios"));
        if (d.entero("CantidadBanos") != null) u.addProperty("CantidadBaños", d.entero("CantidadBanos"));
        if (d.entero("MetrosConstruidos") != null) u.addProperty("MetrosConstruccion", d.entero("MetrosConstruidos"));
        u.add("_Contactos", json(List.of(r.uid)));
        if (!esDueno(u, r.uid)) u.getAsJsonArray("_Duenos").add(r.uid);
        JsonObject pub = st.publicacion(n(u, "IdBienRaiz"));
        if (pub == null) st.publicaciones.add(pub = obj("IdBienRaiz", u.get("IdBienRaiz")));
        pub.addProperty("IdUsuario", r.uid);
        pub.addProperty("IdPropiedad", idPropiedad);
        pub.addProperty("EstaPublicada", true);
        pub.addProperty("FechaCreacion", ahora(FILA));
        return ok("IdPropiedad", idPropiedad);
    }

    // ---- quotes and forms ----

    private JsonObject cotizar(Req r) {
        JsonObject p = st.propiedad(r.entero("IdPropiedad"));
        if (p == null || !p.has("Programas")) throw new Falla("Proyecto no encontrado");
        if (st.unidadProyecto(p, r.texto("Identificador")) == null) throw new Falla("Unidad no encontrada");
        st.cotizaciones.add(obj("IdUsuario", r.uid, "IdPropiedad", p.get("Id"), "Identificador", r.texto("Identificador"),
                "Fecha", ahora(ISO)));
        return ok("Propiedad", p, "TasaMoneda", obj("Monto", VALOR_UF, "Fecha", ahora(DIA)));
    }

    private JsonObject formulario(Req r) {
        if (vacio(r.texto("Comentario"))) throw new Falla("Escribe un comentario");
        if (vacio(r.texto("Email")) && r.usuario == null) throw new Falla("Ingresa tu email");
        JsonObject f = new JsonObject();
        r.f.forEach(f::addProperty);
        f.addProperty("Fecha", ahora(ISO));
        st.formularios.add(f);
        return ok();
    }
}
