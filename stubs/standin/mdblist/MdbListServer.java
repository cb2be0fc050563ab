// Stand-in for the MDBList API: user lookup by API key or OAuth token, scrobble
// (start/pause/stop/clear), the watchlist and personal lists, kept in memory. The API keys it
// accepts, and whose they are, come from keys.json beside this file.
package standin.mdblist;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import standin.http.LocalJsonServer;

public final class MdbListServer extends LocalJsonServer {
    private final Map<String, String> apiKeys = new HashMap<>();     // key -> username
    private final Map<String, String> oauthTokens = new HashMap<>(); // token -> username
    private final Map<String, Float> scrobbles = new LinkedHashMap<>(); // "movie:tmdb" / "show:tmdb:s:e" -> progress
    private final Set<String> watched = new LinkedHashSet<>();
    private final Set<String> watchlist = new LinkedHashSet<>();
    private final Map<Long, Set<String>> lists = new HashMap<>();
    private final Map<Long, String> listNames = new LinkedHashMap<>();

    public MdbListServer() {
        try {
            JsonParser.parseString(Files.readString(Paths.get("stubs/standin/mdblist/keys.json"))).getAsJsonObject()
                    .entrySet().forEach(e -> apiKeys.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        route("GET", "/user", c -> {
            String name = caller(c);
            // The user_id is the absolute hash of the username, so every key of one name gives the
            // same id; MDBList gives each account its own stored id.
            return name == null ? error(401, "invalid api key") : json(Map.of("user_id", Math.abs(name.hashCode()), "username", name));
        });
        route("POST", "/scrobble/clear", c -> {
            if (caller(c) == null) return error(401, "unauthorized");
            scrobbles.remove(key(c.body.getAsJsonObject()));
            return json(Map.of("cleared", true));
        });
        route("POST", "/scrobble/{action}", c -> {
            if (caller(c) == null) return error(401, "unauthorized");
            JsonObject body = c.body.getAsJsonObject();
            String key = key(body);
            float progress = body.get("progress").getAsFloat();
            if (c.params.get("action").equals("stop") && progress >= 80f) {
                scrobbles.remove(key);
                watched.add(key);
            } else {
                scrobbles.put(key, progress);
            }
            return json(Map.of("action", c.params.get("action"), "progress", progress));
        });
        route("GET", "/watchlist/items", c -> caller(c) == null ? error(401, "unauthorized") : json(items(watchlist)));
        route("POST", "/watchlist/items/{action}", c -> caller(c) == null ? error(401, "unauthorized")
                : json(modify(watchlist, c.body, c.params.get("action").equals("add"))));
        route("GET", "/lists/user", c -> {
            if (caller(c) == null) return error(401, "unauthorized");
            JsonArray out = new JsonArray();
            listNames.forEach((id, name) -> {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("name", name);
                o.addProperty("slug", name.toLowerCase(java.util.Locale.ROOT).replace(' ', '-'));
                o.addProperty("items", lists.get(id).size());
                out.add(o);
            });
            return json(out);
        });
        route("GET", "/lists/{listId}/items", c -> {
            if (caller(c) == null) return error(401, "unauthorized");
            Set<String> list = lists.get(Long.parseLong(c.params.get("listId")));
            return list == null ? error(404, "list not found") : json(items(list));
        });
        route("POST", "/lists/{listId}/items/{action}", c -> {
            if (caller(c) == null) return error(401, "unauthorized");
            Set<String> list = lists.get(Long.parseLong(c.params.get("listId")));
            return list == null ? error(404, "list not found") : json(modify(list, c.body, c.params.get("action").equals("add")));
        });
    }

    /** Registers a personal API key of [username]. */
    public synchronized void addApiKey(String key, String username) { apiKeys.put(key, username); }

    public synchronized void addOAuthToken(String token, String username) { oauthTokens.put(token, username); }

    /** Revokes an OAuth token (the app then gets 401 for it). */
    public synchronized void revokeOAuthToken(String token) { oauthTokens.remove(token); }

    public synchronized void addList(long id) { lists.putIfAbsent(id, new LinkedHashSet<>()); }

    /** Adds a list of the user's own, named [name], listed by GET /lists/user. */
    public synchronized void addList(long id, String name) { addList(id); listNames.put(id, name); }

    public synchronized Float scrobbleProgress(String key) { return scrobbles.get(key); }

    public synchronized boolean isWatched(String key) { return watched.contains(key); }

    public synchronized boolean isOnWatchlist(String key) { return watchlist.contains(key); }

    private String caller(Call c) {
        String bearer = c.bearer();
        if (bearer != null) return oauthTokens.get(bearer);
        String key = c.query.get("apikey");
        return key == null ? null : apiKeys.get(key);
    }

    private static String key(JsonObject body) {
        if (body.has("movie") && !body.get("movie").isJsonNull()) {
            return "movie:" + body.getAsJsonObject("movie").getAsJsonObject("ids").get("tmdb").getAsInt();
        }
        JsonObject show = body.getAsJsonObject("show");
        JsonObject season = show.getAsJsonObject("season");
        return "show:" + show.getAsJsonObject("ids").get("tmdb").getAsInt() + ":" + season.get("season").getAsInt()
                + ":" + season.getAsJsonObject("episode").get("number").getAsInt();
    }

    private static JsonObject items(Set<String> set) {
        JsonArray movies = new JsonArray(), shows = new JsonArray();
        for (String key : set) {
            String[] k = key.split(":");
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(k[1]));
            o.addProperty("mediatype", k[0]);
            (k[0].equals("movie") ? movies : shows).add(o);
        }
        JsonObject out = new JsonObject();
        out.add("movies", movies);
        out.add("shows", shows);
        return out;
    }

    private static Map<String, Object> modify(Set<String> set, JsonElement body, boolean add) {
        int movies = 0, shows = 0, existingMovies = 0, existingShows = 0;
        for (String type : new String[]{"movies", "shows"}) {
            JsonElement array = body.getAsJsonObject().get(type);
            if (array == null || !array.isJsonArray()) continue;
            for (JsonElement e : array.getAsJsonArray()) {
                String key = (type.equals("movies") ? "movie:" : "show:") + e.getAsJsonObject().get("tmdb").getAsInt();
                boolean changed = add ? set.add(key) : set.remove(key);
                if (type.equals("movies")) { if (changed) movies++; else existingMovies++; }
                else if (changed) shows++;
                else existingShows++;
            }
        }
        Map<String, Object> counts = Map.of("movies", movies, "shows", shows);
        return Map.of(add ? "added" : "removed", counts, "existing", Map.of("movies", existingMovies, "shows", existingShows));
    }

    public static void main(String[] args) throws Exception {
        MdbListServer server = new MdbListServer();
        server.start();
        System.out.println("MDBList stand-in at " + server.baseUrl());
    }
}
