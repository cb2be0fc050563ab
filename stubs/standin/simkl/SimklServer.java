// Stand-in for the Simkl API: PIN sign-in (/oauth/pin), watch history, all-items sync and
// scrobble (start/pause/stop), kept in memory; public lists (/lists/{id}) from lists.json beside it.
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
    private static final class Pin { String userCode; long expiresAt; boolean approved; }

    private final Map<String, Pin> pins = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> username
    private final Map<String, String> watched = new LinkedHashMap<>(); // "movie:tmdb" / "show:tmdb:s:e" -> watched_at
    private final Map<String, Float> playing = new LinkedHashMap<>();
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
        route("GET", "/oauth/pin", c -> {
            if (c.query.get("client_id") == null) return error(400, "client_id_failed");
            Pin p = new Pin();
            p.userCode = Integer.toString(ThreadLocalRandom.current().nextInt(0x10000, 0xfffff), 36).toUpperCase(Locale.ROOT);
            p.expiresAt = System.currentTimeMillis() + 900_000L;
            pins.put(p.userCode, p);
            return json(Map.of("result", "OK", "device_code", "DEVICE_CODE", "user_code", p.userCode,
                    "verification_url", "http://127.0.0.1:" + port() + "/pin", "expires_in", 900, "interval", 1));
        });
        route("GET", "/oauth/pin/{code}", c -> {
            Pin p = pins.get(c.params.get("code"));
            if (p == null || p.expiresAt <= System.currentTimeMillis()) return json(Map.of("result", "KO", "message", "Code expired"));
            if (!p.approved) return json(Map.of("result", "KO", "message", "Authorization pending"));
            pins.remove(p.userCode);
            String token = UUID.randomUUID().toString();
            tokens.put(token, "viewer");
            return json(Map.of("result", "OK", "access_token", token));
        });
        route("POST", "/users/settings", c -> authed(c) ? json(Map.of("user", Map.of("name", tokens.get(c.bearer())))) : error(401, "user_token_failed"));
        route("POST", "/sync/history", c -> authed(c) ? json(history(c.body, true)) : error(401, "user_token_failed"));
        route("POST", "/sync/history/remove", c -> authed(c) ? json(history(c.body, false)) : error(401, "user_token_failed"));
        route("GET", "/sync/all-items", c -> authed(c) ? json(allItems()) : error(401, "user_token_failed"));
        route("GET", "/sync/all-items/{type}/{status}", c -> authed(c) ? json(allItems()) : error(401, "user_token_failed"));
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
            if (done) { playing.remove(key); watched.put(key, Instant.now().toString()); } else playing.put(key, progress);
            return status(201, Map.of("action", done ? "scrobble" : c.params.get("action"), "progress", progress));
        });
    }

    /** Does what the user does on the PIN page: approves [userCode]. */
    public synchronized boolean approvePin(String userCode) {
        Pin p = pins.get(userCode);
        if (p == null) return false;
        p.approved = true;
        return true;
    }

    public synchronized Float playingProgress(String key) { return playing.get(key); }

    public synchronized boolean isWatched(String key) { return watched.containsKey(key); }

    private boolean authed(Call c) { return c.bearer() != null && tokens.containsKey(c.bearer()) && c.header("simkl-api-key") != null; }

    private Map<String, Object> history(JsonElement body, boolean add) {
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

    private JsonObject allItems() {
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
        out.add("movies", movies);
        out.add("shows", shows);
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
