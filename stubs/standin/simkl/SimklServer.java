// Stand-in for the Simkl API: PIN sign-in (/oauth/pin; another device approves the shown code
// for a user, or denies it, at /pin), watch history, all-items sync and scrobble
// (start/pause/stop), kept in memory per user; public lists (/lists/{id}) from lists.json beside it.
package standin.simkl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import standin.http.LocalJsonServer;

public final class SimklServer extends LocalJsonServer {
    /** A PIN; [user] is who approved it, null while pending. */
    private static final class Pin { String userCode; String deviceCode; long expiresAt; String user; boolean denied; }

    private final Map<String, Pin> pins = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> username
    private final Map<String, Map<String, String>> watched = new HashMap<>(); // username -> "movie:tmdb" / "show:tmdb:s:e" -> watched_at
    private final Map<String, Map<String, Float>> playing = new HashMap<>(); // username -> key -> progress
    private final JsonObject lists;

    public SimklServer() {
        try {
            lists = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get("stubs/standin/simkl/lists.json")))).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        route("GET", "/lists/{id}", c -> {
            if (c.header("simkl-api-key") == null) return error(401, "client_id_failed");
            JsonElement list = lists.get(c.params.get("id"));
            return list == null ? error(404, "list_not_found") : json(list);
        });
        // The PIN page: GET tells a code's state, POST {"code", "approve": true, "user": NAME} signs
        // the device in as NAME, {"code", "approve": false} denies it.
        route("GET", "/pin", c -> {
            Pin p = pins.get(c.query.get("code"));
            if (p == null) return error(404, "invalid_code");
            String state = p.expiresAt <= System.currentTimeMillis() ? "expired" : p.denied ? "denied" : p.user != null ? "approved" : "pending";
            return json(Map.of("code", p.userCode, "state", state));
        });
        route("POST", "/pin", c -> {
            JsonObject body = c.body.getAsJsonObject();
            String code = body.get("code").getAsString();
            boolean approve = body.get("approve").getAsBoolean();
            Pin p = pins.get(code);
            if (p == null || p.user != null || p.denied || p.expiresAt <= System.currentTimeMillis()) return error(404, "invalid_code");
            if (approve) approvePin(code, body.get("user").getAsString()); else p.denied = true;
            return json(Map.of("code", code, "state", approve ? "approved" : "denied"));
        });
        route("GET", "/oauth/pin", c -> {
            if (c.query.get("client_id") == null) return error(400, "client_id_failed");
            Pin p = new Pin();
            p.userCode = Integer.toString(ThreadLocalRandom.current().nextInt(0x10000, 0xfffff), 36).toUpperCase(Locale.ROOT);
            p.deviceCode = UUID.randomUUID().toString();
            p.expiresAt = System.currentTimeMillis() + 900_000L;
            pins.put(p.userCode, p);
            return json(Map.of("result", "OK", "device_code", p.deviceCode, "user_code", p.userCode,
                    "verification_url", "http://127.0.0.1:" + port() + "/pin", "expires_in", 900, "interval", 1));
        });
        route("GET", "/oauth/pin/{code}", c -> {
            Pin p = pins.get(c.params.get("code"));
            // The client_id query parameter is not checked on polls, though Simkl requires it; a
            // poll goes by the code alone.
            if (p == null || p.expiresAt <= System.currentTimeMillis()) return json(Map.of("result", "KO", "message", "Code expired"));
            if (p.denied) return json(Map.of("result", "KO", "message", "Code denied"));
            if (p.user == null) return json(Map.of("result", "KO", "message", "Authorization pending"));
            pins.remove(p.userCode);
            String token = UUID.randomUUID().toString();
            tokens.put(token, p.user);
            return json(Map.of("result", "OK", "access_token", token));
        });
        route("POST", "/users/settings", c -> authed(c) ? json(Map.of("user", Map.of("name", tokens.get(c.bearer())))) : error(401, "user_token_failed"));
        route("POST", "/sync/history", c -> authed(c) ? json(history(watchedOf(c), c.body, true)) : error(401, "user_token_failed"));
        route("POST", "/sync/history/remove", c -> authed(c) ? json(history(watchedOf(c), c.body, false)) : error(401, "user_token_failed"));
        route("GET", "/sync/all-items", c -> authed(c) ? json(allItems(watchedOf(c), "all", "all")) : error(401, "user_token_failed"));
        route("GET", "/sync/all-items/{type}/{status}", c -> authed(c)
                ? json(allItems(watchedOf(c), c.params.get("type"), c.params.get("status"))) : error(401, "user_token_failed"));
        route("POST", "/scrobble/{action}", c -> {
            if (!authed(c)) return error(401, "user_token_failed");
            JsonObject body = c.body.getAsJsonObject();
            String key;
            if (body.has("movie") && !body.get("movie").isJsonNull()) {
                key = "movie:" + body.getAsJsonObject("movie").getAsJsonObject("ids").get("tmdb").getAsInt();
            } else {
                JsonObject ep = body.getAsJsonObject("episode");
                key = "show:" + body.getAsJsonObject("show").getAsJsonObject("ids").get("tmdb").getAsInt()
                        + ":" + ep.get("season").getAsInt() + ":" + ep.get("number").getAsInt();
            }
            float progress = body.get("progress").getAsFloat();
            boolean done = c.params.get("action").equals("stop") && progress >= 80f;
            Map<String, Float> userPlaying = playing.computeIfAbsent(tokens.get(c.bearer()), u -> new LinkedHashMap<>());
            if (done) { userPlaying.remove(key); watchedOf(c).put(key, Instant.now().toString()); } else userPlaying.put(key, progress);
            return status(201, Map.of("action", done ? "scrobble" : c.params.get("action"), "progress", progress));
        });
    }

    /** Does what [user] does on the PIN page: approves [userCode]. */
    public synchronized boolean approvePin(String userCode, String user) {
        Pin p = pins.get(userCode);
        if (p == null) return false;
        p.user = user;
        return true;
    }

    public synchronized Float playingProgress(String user, String key) { return playing.getOrDefault(user, Map.of()).get(key); }

    public synchronized boolean isWatched(String user, String key) { return watched.getOrDefault(user, Map.of()).containsKey(key); }

    /**
     * Any simkl-api-key value is accepted as long as the header is present, whereas Simkl checks
     * that the client id is a registered one.
     */
    private boolean authed(Call c) { return c.bearer() != null && tokens.containsKey(c.bearer()) && c.header("simkl-api-key") != null; }

    /** The watched items of the caller's user. */
    private Map<String, String> watchedOf(Call c) { return watched.computeIfAbsent(tokens.get(c.bearer()), u -> new LinkedHashMap<>()); }

    private static Map<String, Object> history(Map<String, String> watched, JsonElement body, boolean add) {
        int movies = 0, episodes = 0;
        JsonObject o = body.getAsJsonObject();
        for (JsonElement m : o.has("movies") && o.get("movies").isJsonArray() ? o.getAsJsonArray("movies") : new JsonArray()) {
            String key = "movie:" + m.getAsJsonObject().getAsJsonObject("ids").get("tmdb").getAsInt();
            if (add) watched.put(key, Instant.now().toString()); else watched.remove(key);
            movies++;
        }
        for (JsonElement s : o.has("shows") && o.get("shows").isJsonArray() ? o.getAsJsonArray("shows") : new JsonArray()) {
            int tmdb = s.getAsJsonObject().getAsJsonObject("ids").get("tmdb").getAsInt();
            JsonElement seasons = s.getAsJsonObject().get("seasons");
            if (seasons == null || !seasons.isJsonArray()) continue;
            for (JsonElement season : seasons.getAsJsonArray()) {
                int number = season.getAsJsonObject().get("number").getAsInt();
                for (JsonElement e : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    String key = "show:" + tmdb + ":" + number + ":" + e.getAsJsonObject().get("number").getAsInt();
                    if (add) watched.put(key, Instant.now().toString()); else watched.remove(key);
                    episodes++;
                }
            }
        }
        return Map.of(add ? "added" : "deleted", Map.of("movies", movies, "episodes", episodes));
    }

    /** Movies (completed) and shows (watching) of [type] (movies, shows, anime or all) with [status] (or all). */
    private static JsonObject allItems(Map<String, String> watched, String type, String status) {
        JsonArray movies = new JsonArray(), shows = new JsonArray();
        Map<Integer, JsonObject> showById = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : watched.entrySet()) {
            String[] k = e.getKey().split(":");
            int tmdb = Integer.parseInt(k[1]);
            if (k[0].equals("movie")) {
                JsonObject m = new JsonObject();
                m.addProperty("status", "completed");
                m.addProperty("last_watched_at", e.getValue());
                m.add("movie", ids(tmdb));
                movies.add(m);
            } else {
                JsonObject show = showById.computeIfAbsent(tmdb, id -> {
                    JsonObject s = new JsonObject();
                    s.addProperty("status", "watching");
                    s.add("show", ids(id));
                    s.add("seasons", new JsonArray());
                    shows.add(s);
                    return s;
                });
                JsonObject ep = new JsonObject();
                ep.addProperty("season", Integer.parseInt(k[2]));
                ep.addProperty("number", Integer.parseInt(k[3]));
                ep.addProperty("watched_at", e.getValue());
                show.getAsJsonArray("seasons").add(ep);
                show.addProperty("last_watched_at", e.getValue());
            }
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonArray> group : Map.of("movies", movies, "shows", shows, "anime", new JsonArray()).entrySet()) {
            if (!type.equals("all") && !type.equals(group.getKey())) continue;
            JsonArray items = new JsonArray();
            for (JsonElement item : group.getValue()) {
                if (status.equals("all") || status.equals(item.getAsJsonObject().get("status").getAsString())) items.add(item);
            }
            out.add(group.getKey(), items);
        }
        return out;
    }

    private static JsonObject ids(int tmdb) {
        JsonObject ids = new JsonObject();
        ids.addProperty("tmdb", tmdb);
        JsonObject o = new JsonObject();
        o.add("ids", ids);
        return o;
    }

    public static void main(String[] args) throws Exception {
        SimklServer server = new SimklServer();
        server.start();
        System.out.println("Simkl stand-in at " + server.baseUrl());
    }
}
