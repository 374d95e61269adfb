// Stands in for the app's API server (the host behind HttpRequest.BASE_URL), which can't be had: it
// answers ApiWrapper's paths on 127.0.0.1 from state kept in memory, seeded from the JSON files in
// stubs/data/apistub, and sends the version headers every real answer carries. This file holds the
// routing, the JSON helpers and the read accessors for tests; the routes live in Accounts, Ads (the
// ads themselves in AdStore), Feeds, Shops, Chat and Checkout, the trees in Catalog, the forms in Forms.
//
// Seed accounts (accounts.json): ann@example.com / annpass1 (Ann Perera, private seller with an ad in
// every state), bob@example.com / bobpass1 (Bob Silva, shop "Harbour Tech Ltd", premium member),
// chandra@example.com / chandra1 (Chandra Fernando, shop "Lakeside Properties" with the property
// sub-shop "Fort Residences"), dilan@example.com / dilan123 (Dilan Jayasuriya, whose only membership
// has expired).
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    /** Version headers of every answer: the data versions the app must hold, and the app versions. */
    private final String[][] versionHeaders = {
            {"Required-Categories-Version", "1"},
            {"Required-Locations-Version", "1"},
            {"Required-Memberships-Version", "1"},
            {"Required-Application-Version", "200"},
            {"Recommended-Application-Version", "222"},
    };

    static final String MEMBERSHIPS = "{\"memberships\":[{\"key\":\"free\",\"name\":\"Free\"},"
            + "{\"key\":\"plus\",\"name\":\"Plus\"},{\"key\":\"premium\",\"name\":\"Premium\"}]}";

    /** What a route answers. */
    interface Handler {
        Answer handle(HttpExchange exchange, Matcher path) throws IOException;
    }

    /** A route for a signed-in user: account is the one whose token the Session-Token header holds. */
    interface AccountHandler {
        Answer handle(HttpExchange exchange, Matcher path, JsonObject account) throws IOException;
    }

    static final class Answer {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String json) {
            this(status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        Answer header(String name, String value) {
            headers.put(name, value);
            return this;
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
    final Catalog catalog = new Catalog(seed("categories.json"), seed("locations.json"));
    final Forms forms = new Forms(catalog);
    final Accounts accounts;
    final AdStore ads;
    final Shops shops;
    final Chat chat;
    final Checkout checkout;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);

        route("GET", "/categories", (exchange, path) -> new Answer(200, catalog.categoriesJson));
        route("GET", "/locations", (exchange, path) -> new Answer(200, catalog.locationsJson));
        route("GET", "/memberships", (exchange, path) -> new Answer(200, MEMBERSHIPS));
        // No ad slot is ever filled: the banner service can't be had.
        route("GET", "/banners", (exchange, path) -> ok(obj("banners", obj("android", new JsonObject()))));
        accounts = new Accounts(this);
        shops = new Shops(this);
        ads = new AdStore(this);
        chat = new Chat(this);
        checkout = new Checkout(this);
        new Ads(this);
        new Feeds(this);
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

    // Read accessors for tests: copies of the state, as the API would serve it.

    /** The account with that e-mail address (as GET /account serves it), or null. */
    public synchronized JsonObject account(String email) {
        JsonObject account = accounts.byEmail(email);
        return account == null ? null : account.deepCopy();
    }

    /** The ad (with its status) whatever its state, or null; deleted ads are gone. */
    public synchronized JsonObject ad(String id) {
        JsonObject ad = ads.get(id);
        return ad == null ? null : ad.deepCopy();
    }

    /** The ids of the ads of the account, newest first. */
    public synchronized List<String> adIds(String accountId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject ad : ads.of(accountId, null)) {
            ids.add(str(ad, "id"));
        }
        return ids;
    }

    /** The reason an ad was deleted for, or null. */
    public synchronized String deletionReason(String adId) {
        return ads.deleted.get(adId);
    }

    public synchronized Set<String> favorites(String accountId) {
        return new TreeSet<>(ads.favorites(accountId));
    }

    /** The PIN last sent to the phone number, or null. */
    public synchronized String pin(String phoneNumber) {
        return accounts.pins.get(phoneNumber);
    }

    /** The PIN sent last, to any number. */
    public synchronized String lastPin() {
        return accounts.lastPin;
    }

    /** The token of the e-mail that confirms the account (PUT /verifications/{token}). */
    public synchronized String verificationToken(String email) {
        return accounts.tokenFor(accounts.verifications, email);
    }

    /** The token of the password-reset e-mail last sent to the address, or null. */
    public synchronized String passwordResetToken(String email) {
        return accounts.tokenFor(accounts.resets, email);
    }

    /** What was sent to the server's inboxes: "reports", "replies", "leads", "support_requests", "contacts", "suggestions", "applications", "offers". */
    public synchronized List<JsonObject> inbox(String name) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject item : inboxes.getOrDefault(name, new ArrayList<>())) {
            copies.add(item.deepCopy());
        }
        return copies;
    }

    /** The messages of a chat channel, oldest first. */
    public synchronized List<JsonObject> messages(String channel) {
        return new ArrayList<>(chat.messages.getOrDefault(channel, new ArrayList<>()));
    }

    /** The push token the account's device gave the chat (PUT /chat/push_token), or null. */
    public synchronized String pushToken(String accountId) {
        return chat.pushTokens.get(accountId);
    }

    /** Billing stand-in: payments stay unpaid unless a test pays one here (its promotions then apply). */
    public synchronized void markPaid(String paymentCode) {
        checkout.pay(paymentCode);
    }

    /** Billing stand-in: the voucher holds this balance from now on (test code only, like markPaid). */
    public synchronized void setVoucherBalance(String voucher, double balance) {
        checkout.vouchers().addProperty(voucher, balance);
    }

    /** The payment codes the checkout gave out, oldest first. */
    public synchronized List<String> paymentCodes() {
        return new ArrayList<>(checkout.payments.keySet());
    }

    /** TEST-ONLY: from now on every answer requires and recommends these app versions, as after a release. */
    public synchronized void setAppVersions(int required, int recommended) {
        versionHeaders[3][1] = String.valueOf(required);
        versionHeaders[4][1] = String.valueOf(recommended);
    }

    // Routing.

    final Map<String, List<JsonObject>> inboxes = new HashMap<>();

    /** Keeps what was sent (a report, a lead, ...) in the named inbox. */
    void deliver(String inbox, JsonObject item) {
        inboxes.computeIfAbsent(inbox, name -> new ArrayList<>()).add(item);
    }

    /** Adds a route; pathRegex must match the whole path, its groups go to the handler. */
    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** A route that answers 401 unless the request carries a known session token. */
    void signedIn(String method, String pathRegex, AccountHandler handler) {
        route(method, pathRegex, (exchange, path) -> {
            JsonObject account = accounts.signedIn(exchange);
            return account == null ? error(401, "unauthorized") : handler.handle(exchange, path, account);
        });
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Answer answer = error(404, "not_found");
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            ads.review();
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    try {
                        answer = route.handler.handle(exchange, matcher);
                    } catch (RuntimeException e) {
                        // A body the route can't read (wrong JSON, missing numbers) is the client's fault.
                        answer = error(400, String.valueOf(e));
                    }
                    break;
                }
            }
        }
        for (String[] header : versionHeaders) {
            exchange.getResponseHeaders().set(header[0], header[1]);
        }
        answer.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        boolean empty = answer.status == 204 || answer.body.length == 0;
        exchange.sendResponseHeaders(answer.status, empty ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) {
                out.write(answer.body);
            }
        }
    }

    static String seed(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/" + name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject seedJson(String name) {
        return JsonParser.parseString(seed(name)).getAsJsonObject();
    }

    // Requests.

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

    static byte[] bytes(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** The JSON object the request carries; an empty one when it has no body. */
    static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(bytes(exchange), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    // Answers.

    static Answer ok(JsonElement json) {
        return new Answer(200, json.toString());
    }

    static Answer created(JsonElement json) {
        return new Answer(201, json.toString());
    }

    static Answer noContent() {
        return new Answer(204, new byte[0], "application/json; charset=utf-8");
    }

    static Answer error(int status, String error) {
        return new Answer(status, obj("error", error).toString());
    }

    // JSON.

    /** An object from name, value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                object.add((String) pairs[i], json(pairs[i + 1]));
            }
        }
        return object;
    }

    static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Iterable) {
            JsonArray array = new JsonArray();
            for (Object item : (Iterable<?>) value) {
                array.add(json(item));
            }
            return array;
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    /** The member at the dotted path ("category.id", "units.0.key"), or null when any step is missing. */
    static JsonElement at(JsonObject object, String path) {
        JsonElement element = object;
        for (String name : path.split("\\.")) {
            if (element != null && element.isJsonArray() && name.matches("\\d+")) {
                int index = Integer.parseInt(name);
                element = index < element.getAsJsonArray().size() ? element.getAsJsonArray().get(index) : null;
            } else {
                element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(name) : null;
            }
        }
        return element == null || element.isJsonNull() ? null : element;
    }

    static String str(JsonObject object, String path) {
        JsonElement element = at(object, path);
        return element == null ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    static Integer integer(JsonObject object, String path) {
        JsonElement element = at(object, path);
        return element == null ? null : element.getAsInt();
    }

    static boolean flag(JsonObject object, String path) {
        JsonElement element = at(object, path);
        return element != null && element.getAsBoolean();
    }

    static List<String> strings(JsonObject object, String path) {
        List<String> values = new ArrayList<>();
        JsonElement element = at(object, path);
        if (element != null && element.isJsonArray()) {
            element.getAsJsonArray().forEach(item -> values.add(item.getAsString()));
        }
        return values;
    }

    static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    // Values.

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Now, as the API writes dates ("2026-12-16T10:15:00"). */
    static String now() {
        return now(0);
    }

    /** The day so many days from now, at this time. */
    static String now(int plusDays) {
        return LocalDateTime.now().plusDays(plusDays).truncatedTo(ChronoUnit.SECONDS).format(DATE);
    }

    static String slug(String text) {
        return text.toLowerCase(Locale.ROOT).trim().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** An amount as the market shows it: "Rs 85,000". */
    static String rupees(double amount) {
        return "Rs " + new DecimalFormat("#,##0.##").format(amount);
    }

    /** The number in a shown amount ("Rs 85,000" -> 85000), 0 when there is none. */
    static double amountOf(String shown) {
        String digits = shown == null ? "" : shown.replaceAll("[^0-9.]", "");
        return digits.isEmpty() ? 0 : Double.parseDouble(digits);
    }

    /** A phone number as the API takes it: 9 to 12 digits, an optional leading +. */
    static boolean isPhoneNumber(String number) {
        return number != null && number.matches("\\+?\\d{9,12}");
    }
}
