// Part of the API server stand-in (see ApiServer): accounts (seeded from accounts.json), sessions and
// their tokens, sign-in and sign-up, the profile and password, phone numbers with their verification
// PINs (made here and kept in the state; no SMS is sent), the membership subscriptions and
// statistics, job-seeker profiles and support requests.
package apistub;

import static apistub.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Accounts {

    /** PINs a number may be sent before the API refuses more (429). */
    static final int PIN_LIMIT = 3;
    static final String RESUME_FORM_VERSION = "1";

    private final ApiServer api;
    private final Random random = new Random();
    /** Accounts by id, as GET /account serves them. */
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JsonArray> subscriptions = new HashMap<>();
    /** Account id of each session token. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Account id of each e-mail confirmation token and of each password-reset token. */
    final Map<String, String> verifications = new HashMap<>();
    final Map<String, String> resets = new HashMap<>();
    /** The PIN waiting for each phone number, how many were sent, and numbers verified by PIN. */
    final Map<String, String> pins = new HashMap<>();
    private final Map<String, Integer> pinsSent = new HashMap<>();
    final Set<String> verifiedNumbers = new HashSet<>();
    String lastPin;
    /** The saved job-seeker profile of each account: field id (or repeatable section key) to value. */
    private final Map<String, JsonObject> resumes = new HashMap<>();

    Accounts(ApiServer api) {
        this.api = api;
        for (JsonElement element : seedJson("accounts.json").getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            String id = account.get("id").getAsString();
            passwords.put(id, account.remove("password").getAsString());
            if (account.has("subscriptions")) {
                subscriptions.put(id, account.remove("subscriptions").getAsJsonArray());
            }
            accounts.put(id, account);
        }

        api.route("POST", "/account", (exchange, path) -> createAccount(body(exchange).getAsJsonObject("account")));
        api.route("POST", "/sessions", (exchange, path) -> signIn(body(exchange).getAsJsonObject("login")));
        // Google and Facebook tokens can't be checked here (their sign-in services can't be had), so no
        // account is ever verified through them.
        api.route("POST", "/sessions/(google|facebook)", (exchange, path) -> error(401, "identity_not_verified"));
        api.route("PUT", "/verifications/([^/]+)", (exchange, path) -> {
            String id = verifications.remove(path.group(1));
            return id == null ? error(404, "unknown_token") : ok(sessionAccount(id));
        });
        api.route("GET", "/existing_account", (exchange, path) -> {
            Map<String, String> query = params(exchange);
            boolean exists = query.containsKey("email") ? byEmail(query.get("email")) != null
                    : ownerOf(number(query.get("phone"))) != null;
            return exists ? ok(new JsonObject()) : error(404, "no_account");
        });
        api.route("POST", "/password_resets", (exchange, path) -> {
            JsonObject account = byEmail(str(body(exchange), "email"));
            if (account != null) {
                // No e-mail is sent here; the reset token is only kept in resets, where tokenFor
                // can look it up by the account's address.
                resets.put(token("r"), str(account, "id"));
            }
            // Whether the address is known is not told.
            return noContent();
        });
        api.route("PUT", "/account/password", (exchange, path) -> changePassword(exchange));
        api.signedIn("GET", "/account", (exchange, path, account) -> ok(obj("account", account)));
        api.signedIn("PUT", "/account/profile", (exchange, path, account) ->
                updateProfile(account, body(exchange).getAsJsonObject("profile")));
        api.signedIn("GET", "/account/shop", (exchange, path, account) -> {
            JsonObject shop = api.shops.ofAccount(str(account, "id"));
            return shop == null ? error(404, "no_shop") : ok(obj("shop", Shops.simple(shop)));
        });
        api.signedIn("GET", "/account/stats", (exchange, path, account) -> ok(stats(str(account, "id"))));
        api.signedIn("GET", "/account/subscriptions", (exchange, path, account) ->
                ok(obj("subscriptions", subscriptions.getOrDefault(str(account, "id"), new JsonArray()))));

        api.signedIn("GET", "/verifications/phone/verification", (exchange, path, account) ->
                requestPin(account, number(params(exchange).get("phone"))));
        api.route("PUT", "/verifications/phone/resend", (exchange, path) -> {
            String number = str(body(exchange), "phone_number");
            return !pins.containsKey(number) ? error(404, "no_verification") : sendPin(number);
        });
        api.route("POST", "/verifications/phone/verify", (exchange, path) -> verifyPin(exchange));

        api.signedIn("GET", "/job_seeker_profile/forms", (exchange, path, account) ->
                ok(api.forms.resume(resumes.getOrDefault(str(account, "id"), new JsonObject())))
                        .header("Version", RESUME_FORM_VERSION));
        api.signedIn("PUT", "/job_seeker_profile", (exchange, path, account) -> saveResume(exchange, account));
        api.route("POST", "/support_requests", (exchange, path) -> {
            JsonObject request = body(exchange).getAsJsonObject("support_request");
            if (blank(str(request, "name")) || blank(str(request, "message")) || !String.valueOf(str(request, "email")).contains("@")) {
                return error(422, "invalid");
            }
            JsonObject account = signedIn(exchange);
            request.addProperty("account_id", account == null ? null : str(account, "id"));
            api.deliver("support_requests", request);
            return created(new JsonObject());
        });
    }

    JsonObject byEmail(String email) {
        for (JsonObject account : accounts.values()) {
            if (email != null && email.trim().equalsIgnoreCase(str(account, "login.email"))) {
                return account;
            }
        }
        return null;
    }

    /** The account the request's Session-Token header signs in, or null. */
    JsonObject signedIn(HttpExchange exchange) {
        String id = sessions.get(exchange.getRequestHeaders().getFirst("Session-Token"));
        return id == null ? null : accounts.get(id);
    }

    String tokenFor(Map<String, String> tokens, String email) {
        JsonObject account = byEmail(email);
        String found = null;
        for (Map.Entry<String, String> token : tokens.entrySet()) {
            if (account != null && token.getValue().equals(str(account, "id"))) {
                found = token.getKey();
            }
        }
        return found;
    }

    private String token(String prefix) {
        return prefix + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** A new session of the account: {"session": {"token"}, "account"}. */
    private JsonObject sessionAccount(String id) {
        String token = token("t");
        sessions.put(token, id);
        return obj("session", obj("token", token), "account", accounts.get(id));
    }

    private Answer createAccount(JsonObject request) {
        String name = str(request, "profile.name");
        String email = str(request, "login.email");
        String password = str(request, "login.password");
        if (blank(name) || email == null || !email.contains("@") || password == null || password.trim().length() < 5) {
            return error(422, "invalid");
        }
        if (byEmail(email) != null) {
            return error(409, "already_registered");
        }
        String id = "u" + (accounts.size() + 1);
        accounts.put(id, obj("id", id, "profile", obj("name", name.trim()), "login", obj("email", email.trim()),
                "phone_numbers", new JsonArray(), "has_job_seeker_profile", false));
        passwords.put(id, password);
        // The confirmation e-mail would carry this token; the account is signed in at once all the same.
        verifications.put(token("v"), id);
        return created(sessionAccount(id));
    }

    private Answer signIn(JsonObject login) {
        JsonObject account = byEmail(str(login, "email"));
        if (account == null || !passwords.get(str(account, "id")).equals(str(login, "password"))) {
            return error(401, "invalid_credentials");
        }
        return created(sessionAccount(str(account, "id")));
    }

    /** The current password, or the token of a password-reset e-mail in its place. */
    private Answer changePassword(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String current = str(request, "current_password");
        String password = str(request, "password");
        if (password == null || password.trim().length() < 5 || password.length() > 20) {
            return error(422, "invalid_password");
        }
        JsonObject account = signedIn(exchange);
        String id = account != null && passwords.get(str(account, "id")).equals(current) ? str(account, "id")
                : resets.remove(current);
        if (id == null) {
            return error(422, "wrong_password");
        }
        passwords.put(id, password);
        return ok(sessionAccount(id));
    }

    private Answer updateProfile(JsonObject account, JsonObject profile) {
        Integer location = integer(profile, "location");
        if (blank(str(profile, "name")) || location != null && !api.catalog.locations.containsKey(location)) {
            return error(422, "invalid");
        }
        JsonObject updated = obj("name", str(profile, "name").trim(), "location",
                location == null ? null : obj("id", location));
        account.add("profile", updated);
        return ok(obj("profile", updated));
    }

    private JsonObject stats(String id) {
        return obj("updated_at", now(),
                "ad_views", obj("current_month", api.ads.viewsOf(id)),
                "leads", obj("current_month", api.chat.conversationsWithSeller(id) + api.ads.repliesTo(id)),
                "shop_visits", obj("current_month", api.shops.visitsOf(id)));
    }

    boolean isMember(String id) {
        for (JsonElement subscription : subscriptions.getOrDefault(id, new JsonArray())) {
            if (!"expired".equals(str(subscription.getAsJsonObject(), "status"))) {
                return true;
            }
        }
        return false;
    }

    /** The level of the account's membership ("free" without one). */
    String level(String id) {
        for (JsonElement subscription : subscriptions.getOrDefault(id, new JsonArray())) {
            if (!"expired".equals(str(subscription.getAsJsonObject(), "status"))) {
                return str(subscription.getAsJsonObject(), "level");
            }
        }
        return "free";
    }

    /** The account that has the number verified, or null. */
    JsonObject ownerOf(String number) {
        for (JsonObject account : accounts.values()) {
            if (hasVerified(account, number)) {
                return account;
            }
        }
        return null;
    }

    static boolean hasVerified(JsonObject account, String number) {
        for (JsonElement phone : account.getAsJsonArray("phone_numbers")) {
            if (phone.getAsJsonObject().get("number").getAsString().equals(number)
                    && flag(phone.getAsJsonObject(), "verified")) {
                return true;
            }
        }
        return false;
    }

    /** A phone number from a query field: a "+" the app sent unencoded arrives decoded as a space. */
    private static String number(String field) {
        return field == null ? null : field.replace(' ', '+');
    }

    /** 201: the account has the number already; 202: a PIN was sent to it. */
    private Answer requestPin(JsonObject account, String number) {
        if (!isPhoneNumber(number)) {
            return error(422, "invalid_phone_number");
        }
        if (hasVerified(account, number)) {
            return created(new JsonObject());
        }
        return ownerOf(number) != null ? error(427, "duplicate_phone_number") : sendPin(number);
    }

    Answer sendPin(String number) {
        if (pinsSent.getOrDefault(number, 0) >= PIN_LIMIT) {
            return error(429, "limit_exceeded");
        }
        pinsSent.merge(number, 1, Integer::sum);
        lastPin = String.format("%04d", random.nextInt(10000));
        pins.put(number, lastPin);
        return new Answer(202, "{}");
    }

    private Answer verifyPin(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String number = str(request, "phone_number");
        if (number == null || !pins.containsKey(number) || !pins.get(number).equals(str(request, "code"))) {
            return error(400, "wrong_code");
        }
        pins.remove(number);
        verifiedNumbers.add(number);
        JsonObject account = signedIn(exchange);
        if (account == null) {
            return ok(new JsonObject());
        }
        JsonArray phones = account.getAsJsonArray("phone_numbers");
        phones.forEach(phone -> {
            if (number.equals(str(phone.getAsJsonObject(), "number"))) {
                phone.getAsJsonObject().addProperty("verified", true);
            }
        });
        if (!hasVerified(account, number)) {
            phones.add(obj("number", number, "verified", true));
        }
        api.ads.confirm(str(account, "id"));
        return ok(obj("account", account));
    }

    /** The job-seeker profile the account saved (field id or repeatable section key to value). */
    JsonObject resume(String accountId) {
        return resumes.getOrDefault(accountId, new JsonObject());
    }

    private Answer saveResume(HttpExchange exchange, JsonObject account) throws IOException {
        if (!RESUME_FORM_VERSION.equals(exchange.getRequestHeaders().getFirst("Job-Seeker-Profile-Form-Version"))) {
            return error(409, "form_version_changed");
        }
        JsonObject saved = resumes.computeIfAbsent(str(account, "id"), id -> new JsonObject());
        for (JsonElement property : body(exchange).getAsJsonArray("properties")) {
            String key = str(property.getAsJsonObject(), "key");
            if (api.forms.isResumeKey(key)) {
                saved.add(key, property.getAsJsonObject().get("value"));
            }
        }
        account.addProperty("has_job_seeker_profile", true);
        return ok(obj("profile_completeness", api.forms.completeness(saved)));
    }
}
