// Stand-in for the app's web service and for Google's geocoding API (network.md): one local HTTP
// server answering POST /<Method> (form fields → JSON), GET /img/<name> and GET /maps/api/geocode/json.
package toctoc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class WebServiceStandIn {
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final State state;
    private final Methods methods;
    private final Geocoder geocoder;

    private WebServiceStandIn(HttpServer server) {
        this.server = server;
        this.state = new State("http://127.0.0.1:" + server.getAddress().getPort());
        this.methods = new Methods(state);
        this.geocoder = new Geocoder(state);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free one) with a fresh state from the seed. */
    public static WebServiceStandIn start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            WebServiceStandIn ws = new WebServiceStandIn(server);
            server.createContext("/", ws::handle);
            server.start();
            return ws;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>": the app's ws.base and geocoding.base. */
    public String baseUrl() {
        return state.base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), verbo = ex.getRequestMethod();
            byte[] imagen = path.startsWith("/img/") ? state.imagenes.get(path.substring(5)) : null;
            // Of the geocoding query only the address field reaches the lookup, so key, language,
            // region and any other parameters are ignored here, whereas Google's geocoding API
            // rejects a request that has no valid key and uses language and region to shape its
            // results.
            if (verbo.equals("GET") && imagen != null)
                send(ex, 200, "image/jpeg", imagen);
            else if (verbo.equals("GET") && path.equals("/maps/api/geocode/json"))
                send(ex, 200, JSON, geocoder.buscar(form(ex.getRequestURI().getRawQuery()).get("address")).toString().getBytes(StandardCharsets.UTF_8));
            else if (verbo.equals("POST") && methods.existe(path.substring(1)))
                send(ex, 200, JSON, methods.run(path.substring(1), form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                        .getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String tipo, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Form-urlencoded (UTF-8) fields, or a query string. */
    private static Map<String, String> form(String texto) {
        Map<String, String> f = new HashMap<>();
        if (texto != null && !texto.isEmpty())
            for (String par : texto.split("&")) {
                int i = par.indexOf('=');
                f.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        return f;
    }
}
