// Stand-in for Google's geocoding API (network.md §5): GET /maps/api/geocode/json?address=... answered
// from the seed's streets, numbered addresses, communes and regions, in Google's response shape.
package toctoc.server;

import static toctoc.server.State.*;

import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Geocoder {
    private static final Set<String> VACIAS = Set.of("de", "del", "la", "las", "los", "el", "region", "av", "avenida", "calle");

    /** One place: what must appear in a query (name words, and a number for street addresses). */
    private static final class Lugar {
        final String direccion, tipo, nombre, numero;
        double latSO = 90, lngSO = 180, latNE = -90, lngNE = -180;

        Lugar(String direccion, String tipo, String nombre, String numero) {
            this.direccion = direccion;
            this.tipo = tipo;
            this.nombre = nombre;
            this.numero = numero;
        }

        /** Grows the viewport to cover a point with a margin. */
        Lugar cubre(double lat, double lng, double margen) {
            latSO = Math.min(latSO, lat - margen);
            lngSO = Math.min(lngSO, lng - margen);
            latNE = Math.max(latNE, lat + margen);
            lngNE = Math.max(lngNE, lng + margen);
            return this;
        }

        boolean coincide(List<String> q) {
            List<String> palabras = palabras(nombre).stream().filter(p -> !VACIAS.contains(p)).collect(Collectors.toList());
            return !palabras.isEmpty() && q.containsAll(palabras) && (numero == null || q.contains(numero));
        }

        JsonObject json() {
            List<String> types = tipo.equals("street_address") || tipo.equals("route") ? List.of(tipo) : List.of(tipo, "political");
            // Results carry only formatted_address, types and geometry; Google's geocoding results
            // also include fields such as address_components and place_id, which this stub leaves
            // out.
            return obj("formatted_address", direccion, "types", types, "geometry", obj(
                    "location", punto((latSO + latNE) / 2, (lngSO + lngNE) / 2),
                    "viewport", obj("northeast", punto(latNE, lngNE), "southwest", punto(latSO, lngSO))));
        }

        private static JsonObject punto(double lat, double lng) {
            return obj("lat", Math.round(lat * 1e6) / 1e6, "lng", Math.round(lng * 1e6) / 1e6);
        }
    }

    /** Most specific first: addresses, streets, communes, regions, the country. */
    private final List<List<Lugar>> niveles = new ArrayList<>();

    Geocoder(State st) {
        Map<String, Lugar> direcciones = new LinkedHashMap<>(), calles = new LinkedHashMap<>();
        List<JsonObject> lugares = new ArrayList<>(st.unidades);
        lugares.addAll(st.propiedades);
        for (JsonObject x : lugares) {
            String calle = s(x, "DireccionCalle"), numero = s(x, "DireccionNumero"), resto = s(x, "Comuna") + ", " + s(x, "Region") + ", Chile";
            direcciones.computeIfAbsent(calle + " " + numero + ", " + resto, k -> new Lugar(k, "street_address", calle, numero.toLowerCase()))
                    .cubre(lat(x), lng(x), 0.0015);
            calles.computeIfAbsent(calle + ", " + resto, k -> new Lugar(k, "route", calle, null)).cubre(lat(x), lng(x), 0.003);
        }
        List<Lugar> comunas = new ArrayList<>(), regiones = new ArrayList<>();
        for (JsonObject c : st.comunas) {
            String region = s(porId(st.regiones, "Id", n(c, "_IdRegion")), "Descripcion");
            comunas.add(zona(c, s(c, "Descripcion") + ", " + region + ", Chile", "administrative_area_level_3"));
        }
        for (JsonObject r : st.regiones)
            if (r.has("_Centro")) regiones.add(zona(r, s(r, "Descripcion") + ", Chile", "administrative_area_level_1"));
        Lugar chile = new Lugar("Chile", "country", "Chile", null).cubre(-56.0, -75.6, 0).cubre(-17.5, -66.4, 0);
        niveles.addAll(List.of(new ArrayList<>(direcciones.values()), new ArrayList<>(calles.values()), comunas, regiones, List.of(chile)));
    }

    private static Lugar zona(JsonObject o, String direccion, String tipo) {
        double margen = d(o, "_Margen");
        var centro = o.getAsJsonArray("_Centro");
        return new Lugar(direccion, tipo, s(o, "Descripcion"), null)
                .cubre(centro.get(0).getAsDouble(), centro.get(1).getAsDouble(), margen);
    }

    /** Lower-case words without accents; "null" (a missing part of Publicar's query) is dropped. */
    static List<String> palabras(String texto) {
        String t = Normalizer.normalize(texto == null ? "" : texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
        return Arrays.stream(t.split("[^a-z0-9]+")).filter(p -> !p.isEmpty() && !p.equals("null")).collect(Collectors.toList());
    }

    /** Google's answer: the places of the most specific level the query matches; none → OK with []. */
    JsonObject buscar(String address) {
        List<String> q = palabras(address);
        for (List<Lugar> nivel : niveles) {
            List<JsonObject> r = nivel.stream().filter(l -> l.coincide(q)).map(Lugar::json).collect(Collectors.toList());
            if (!r.isEmpty()) return obj("status", "OK", "results", r);
        }
        // Google answers a query that matches nothing with status ZERO_RESULTS and an empty
        // results array; this stub reports status OK with the empty array instead.
        return obj("status", "OK", "results", List.of());
    }
}
