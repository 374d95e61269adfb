// Stands in for the app's API server (the host behind HttpRequest.BASE_URL), which can't be had: it
// answers ApiWrapper's paths on 127.0.0.1 from state kept in memory, seeded from the JSON files in
// stubs/data/apistub, and sends the version headers every real answer carries.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    /** Version headers of every answer: the data versions the app must hold, and the app versions. */
    static final String[][] VERSION_HEADERS = {
            {"Required-Categories-Version", "1"},
            {"Required-Locations-Version", "1"},
            {"Required-Memberships-Version", "1"},
            {"Required-Application-Version", "200"},
            {"Recommended-Application-Version", "222"},
    };

    /** What a route answers. */
    interface Handler {
        Answer handle(HttpExchange exchange, Matcher path) throws IOException;
    }

    static final class Answer {
        final int status;
        final String json;

        Answer(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<>();
    private final String categories = seed("categories.json");
    private final String locations = seed("locations.json");
    private final AdStore ads = new AdStore(seed("ads.json"), categories, locations);

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);

        route("GET", "/categories", (exchange, path) -> new Answer(200, categories));
        route("GET", "/locations", (exchange, path) -> new Answer(200, locations));
        route("GET", "/serp", (exchange, path) -> new Answer(200, ads.serp(params(exchange))));
        route("GET", "/verticals/([^/]+)", (exchange, path) -> {
            String vertical = ads.vertical(path.group(1));
            return vertical == null ? new Answer(404, "{\"error\":\"not_found\"}") : new Answer(200, vertical);
        });
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            ApiServer api = new ApiServer(port);
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL to give HttpRequest.BASE_URL (the bratato.api.url property). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** Port from the first argument, else the apistub.port property, else a free one. */
    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("apistub.port", "0"));
        System.out.println(start(port).url());
    }

    /** Adds a route; pathRegex must match the whole path, its groups go to the handler. */
    private void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Answer answer = new Answer(404, "{\"error\":\"not_found\"}");
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                answer = route.handler.handle(exchange, matcher);
                break;
            }
        }
        for (String[] header : VERSION_HEADERS) {
            exchange.getResponseHeaders().set(header[0], header[1]);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] body = answer.json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's query parameters, decoded; a repeated name keeps its last value. */
    static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String seed(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/" + name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
