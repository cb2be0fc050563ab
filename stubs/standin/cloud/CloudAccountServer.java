// Stand-in for the app's cloud account (a Supabase project): the GoTrue auth endpoints the
// supabase-kt client calls (/auth/v1: e-mail/password sign-up and sign-in, refresh, user,
// logout), a TV pair-code sign-in, and PostgREST-style tables (/rest/v1/{table}) with "eq."
// filters, upsert and row ownership by user_id. State is kept in memory.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import standin.http.LocalJsonServer;

public final class CloudAccountServer extends LocalJsonServer {
    private static final long TOKEN_SECONDS = 3600;

    private static final class Account { String id; String email; String password; String createdAt; }
    private static final class Pairing { String code; String deviceCode; String userId; long expiresAt; }

    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();   // token -> user id
    private final Map<String, String> refreshTokens = new HashMap<>();  // token -> user id
    private final Map<String, Pairing> pairingsByDevice = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();

    public CloudAccountServer() {
        route("POST", "/auth/v1/signup", c -> {
            String email = c.body.getAsJsonObject().get("email").getAsString().trim().toLowerCase(Locale.ROOT);
            String password = c.body.getAsJsonObject().get("password").getAsString();
            if (accountsByEmail.containsKey(email)) return status(422, Map.of("msg", "User already registered", "error_code", "user_already_exists"));
            if (password.length() < 6) return status(422, Map.of("msg", "Password should be at least 6 characters", "error_code", "weak_password"));
            Account a = new Account();
            a.id = UUID.randomUUID().toString(); a.email = email; a.password = password; a.createdAt = Instant.now().toString();
            accountsByEmail.put(email, a);
            return json(session(a));
        });
        route("POST", "/auth/v1/token", c -> {
            JsonObject body = c.body.getAsJsonObject();
            if ("password".equals(c.query.get("grant_type"))) {
                Account a = accountsByEmail.get(body.get("email").getAsString().trim().toLowerCase(Locale.ROOT));
                if (a == null || !a.password.equals(body.get("password").getAsString())) {
                    return status(400, Map.of("error", "invalid_grant", "error_description", "Invalid login credentials"));
                }
                return json(session(a));
            }
            if ("refresh_token".equals(c.query.get("grant_type"))) {
                String userId = refreshTokens.remove(body.get("refresh_token").getAsString());
                if (userId == null) return status(400, Map.of("error", "invalid_grant", "error_description", "Invalid Refresh Token"));
                return json(session(accountById(userId)));
            }
            return error(400, "unsupported_grant_type");
        });
        route("GET", "/auth/v1/user", c -> {
            Account a = caller(c);
            return a == null ? status(401, Map.of("msg", "invalid JWT")) : json(user(a));
        });
        route("POST", "/auth/v1/logout", c -> {
            String userId = accessTokens.get(c.bearer());
            if (userId != null) {
                accessTokens.values().removeIf(userId::equals);
                refreshTokens.values().removeIf(userId::equals);
            }
            return status(204, null);
        });
        // Pair code: the TV starts a pairing and shows the code, a signed-in device approves
        // the code, and the TV's poll then receives a session of the approving account.
        route("POST", "/functions/v1/tv-pair/start", c -> {
            Pairing p = new Pairing();
            p.code = String.format(Locale.ROOT, "%06d", ThreadLocalRandom.current().nextInt(1_000_000));
            p.deviceCode = UUID.randomUUID().toString();
            p.expiresAt = System.currentTimeMillis() + 600_000L;
            pairingsByDevice.put(p.deviceCode, p);
            return json(Map.of("code", p.code, "device_code", p.deviceCode, "interval", 2, "expires_in", 600));
        });
        route("POST", "/functions/v1/tv-pair/approve", c -> {
            Account a = caller(c);
            if (a == null) return error(401, "not_signed_in");
            String code = c.body.getAsJsonObject().get("code").getAsString();
            for (Pairing p : pairingsByDevice.values()) {
                if (p.code.equals(code) && p.userId == null && p.expiresAt > System.currentTimeMillis()) {
                    p.userId = a.id;
                    return json(Map.of("approved", true));
                }
            }
            return error(404, "invalid_code");
        });
        route("POST", "/functions/v1/tv-pair/poll", c -> {
            Pairing p = pairingsByDevice.get(c.body.getAsJsonObject().get("device_code").getAsString());
            if (p == null) return error(404, "invalid_device_code");
            if (p.expiresAt <= System.currentTimeMillis()) return error(410, "expired_token");
            if (p.userId == null) return error(428, "authorization_pending");
            pairingsByDevice.remove(p.deviceCode);
            return json(session(accountById(p.userId)));
        });
        route("GET", "/rest/v1/{table}", c -> {
            // With no known access token, every table call gets 401 here. PostgREST instead serves
            // a request without a user token under its anonymous role and leaves the outcome to
            // row policies.
            Account a = caller(c);
            if (a == null) return status(401, Map.of("message", "JWT expired"));
            JsonArray out = new JsonArray();
            for (JsonObject row : rows(c.params.get("table"))) if (owned(row, a) && matches(row, c.query)) out.add(row);
            return json(out);
        });
        route("POST", "/rest/v1/{table}", c -> {
            Account a = caller(c);
            if (a == null) return status(401, Map.of("message", "JWT expired"));
            List<JsonObject> table = rows(c.params.get("table"));
            String prefer = String.valueOf(c.header("Prefer"));
            String onConflict = c.query.get("on_conflict");
            JsonArray input = c.body.isJsonArray() ? c.body.getAsJsonArray() : new JsonArray();
            if (c.body.isJsonObject()) input.add(c.body);
            JsonArray written = new JsonArray();
            for (JsonElement element : input) {
                JsonObject row = element.getAsJsonObject().deepCopy();
                if (row.has("user_id") && !a.id.equals(row.get("user_id").getAsString())) {
                    return status(403, Map.of("message", "new row violates row-level security policy"));
                }
                // An existing row is merged only when on_conflict is given and Prefer contains
                // merge-duplicates; otherwise the row is appended as another row. PostgREST falls
                // back to the primary key when on_conflict is missing, and without
                // merge-duplicates it refuses a clashing unique key with 409.
                JsonObject existing = onConflict == null || !prefer.contains("merge-duplicates") ? null : find(table, row, onConflict.split(","));
                if (existing != null) {
                    for (String key : row.keySet()) existing.add(key, row.get(key));
                    written.add(existing);
                } else {
                    if (!row.has("id")) row.addProperty("id", UUID.randomUUID().toString());
                    table.add(row);
                    written.add(row);
                }
            }
            return status(201, prefer.contains("return=representation") ? written : null);
        });
        route("PATCH", "/rest/v1/{table}", c -> {
            Account a = caller(c);
            if (a == null) return status(401, Map.of("message", "JWT expired"));
            JsonArray out = new JsonArray();
            for (JsonObject row : rows(c.params.get("table"))) {
                if (!owned(row, a) || !matches(row, c.query)) continue;
                for (String key : c.body.getAsJsonObject().keySet()) row.add(key, c.body.getAsJsonObject().get(key));
                out.add(row);
            }
            // This always answers 200 with the changed rows, whatever Prefer says. PostgREST
            // answers a PATCH with 204 and no body unless return=representation is asked for.
            return json(out);
        });
        route("DELETE", "/rest/v1/{table}", c -> {
            Account a = caller(c);
            if (a == null) return status(401, Map.of("message", "JWT expired"));
            rows(c.params.get("table")).removeIf(row -> owned(row, a) && matches(row, c.query));
            return status(204, null);
        });
    }

    /** Rows of [table] as stored, for tests that look at what the app wrote. */
    public synchronized List<JsonObject> table(String table) { return new ArrayList<>(rows(table)); }

    /** Approves a pair code as the account [email] would from another device. */
    public synchronized boolean approvePairCode(String email, String code) {
        Account a = accountsByEmail.get(email.toLowerCase(Locale.ROOT));
        for (Pairing p : pairingsByDevice.values()) {
            if (a != null && p.code.equals(code) && p.userId == null) { p.userId = a.id; return true; }
        }
        return false;
    }

    private List<JsonObject> rows(String table) { return tables.computeIfAbsent(table, t -> new ArrayList<>()); }

    private Account accountById(String id) {
        for (Account a : accountsByEmail.values()) if (a.id.equals(id)) return a;
        throw new IllegalStateException("no account " + id);
    }

    private Account caller(Call c) {
        String userId = c.bearer() == null ? null : accessTokens.get(c.bearer());
        return userId == null ? null : accountById(userId);
    }

    private static boolean owned(JsonObject row, Account a) {
        return !row.has("user_id") || row.get("user_id").isJsonNull() || a.id.equals(row.get("user_id").getAsString());
    }

    /** PostgREST filters: column=eq.value (other query keys such as select/order are ignored). */
    private static boolean matches(JsonObject row, Map<String, String> query) {
        for (Map.Entry<String, String> filter : query.entrySet()) {
            // Operators other than eq. (neq., gt., in. and so on) are skipped, so they narrow
            // nothing here, while PostgREST applies them. Values are compared as text, so a stored
            // 5 or true matches eq.5 or eq.true.
            if (!filter.getValue().startsWith("eq.")) continue;
            JsonElement value = row.get(filter.getKey());
            String text = value == null || value.isJsonNull() ? "null" : value.getAsString();
            if (!text.equals(filter.getValue().substring(3))) return false;
        }
        return true;
    }

    private static JsonObject find(List<JsonObject> table, JsonObject row, String[] columns) {
        for (JsonObject existing : table) {
            boolean same = true;
            for (String column : columns) {
                JsonElement a = existing.get(column.trim()), b = row.get(column.trim());
                if (a == null || b == null || !a.toString().equals(b.toString())) { same = false; break; }
            }
            if (same) return existing;
        }
        return null;
    }

    private Map<String, Object> user(Account a) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.id);
        user.put("aud", "authenticated");
        user.put("role", "authenticated");
        user.put("email", a.email);
        user.put("created_at", a.createdAt);
        user.put("updated_at", a.createdAt);
        user.put("app_metadata", Map.of("provider", "email"));
        user.put("user_metadata", Map.of());
        return user;
    }

    private Map<String, Object> session(Account a) {
        // These tokens are random UUIDs rather than the signed JWTs GoTrue issues, so no claims
        // can be read from them; they only key accessTokens and refreshTokens.
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, a.id);
        refreshTokens.put(refresh, a.id);
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("access_token", access);
        session.put("token_type", "bearer");
        session.put("expires_in", TOKEN_SECONDS);
        session.put("refresh_token", refresh);
        session.put("user", user(a));
        return session;
    }

    public static void main(String[] args) throws Exception {
        CloudAccountServer server = new CloudAccountServer();
        server.start();
        System.out.println("cloud account stand-in at " + server.baseUrl());
    }
}
