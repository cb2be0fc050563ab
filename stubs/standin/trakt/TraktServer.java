// Stand-in for the Trakt API: device-code sign-in (with its 400/404/409/410/418/429 poll
// answers), token refresh, watched history, playback progress (scrobble), show progress,
// hidden shows, watchlist, personal lists and last activities, kept in memory per user.
package standin.trakt;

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
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import standin.http.LocalJsonServer;

public final class TraktServer extends LocalJsonServer {
    /** A title known to the stand-in; shows have aired episode counts per season. */
    private static final class Title {
        final String type; final int trakt; final int tmdb; final String title; final int year; final int[] episodes;
        Title(String type, int trakt, int tmdb, String title, int year, int[] episodes) {
            this.type = type; this.trakt = trakt; this.tmdb = tmdb; this.title = title; this.year = year; this.episodes = episodes;
        }
    }
    private static final class Device {
        String deviceCode; String userCode; long expiresAt; long lastPoll; String state = "pending";
    }
    private static final class Playback { long id; Title title; Integer season; Integer episode; float progress; String pausedAt; }
    private static final class User {
        final String name;
        final Map<String, String> watched = new TreeMap<>();   // "movie:tmdb" / "show:tmdb:s:e" -> watched_at
        final List<Playback> playback = new ArrayList<>();
        final Map<String, String> watchlist = new LinkedHashMap<>(); // "movie:tmdb" -> listed_at
        final Map<Integer, String> hidden = new LinkedHashMap<>();   // show tmdb -> hidden_at
        final Map<String, Map<String, String>> lists = new LinkedHashMap<>(); // slug -> items
        String lastActivity = Instant.EPOCH.toString();
        Playback watching;
        User(String name) { this.name = name; }
    }

    private final List<Title> titles = new ArrayList<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByRefresh = new HashMap<>();
    private final User user = new User("viewer");
    private long nextPlaybackId = 1;

    public TraktServer() {
        route("POST", "/oauth/device/code", c -> {
            Device d = new Device();
            d.deviceCode = UUID.randomUUID().toString();
            d.userCode = Integer.toHexString(ThreadLocalRandom.current().nextInt(0x10000000, 0x7fffffff)).toUpperCase(Locale.ROOT);
            d.expiresAt = System.currentTimeMillis() + 600_000L;
            devices.put(d.deviceCode, d);
            return json(Map.of("device_code", d.deviceCode, "user_code", d.userCode,
                    "verification_url", "http://127.0.0.1:" + port() + "/activate", "expires_in", 600, "interval", 1));
        });
        route("POST", "/oauth/device/token", c -> {
            Device d = devices.get(c.body.getAsJsonObject().get("code").getAsString());
            if (d == null) return status(404, null);
            long now = System.currentTimeMillis();
            boolean tooFast = now - d.lastPoll < 500;
            d.lastPoll = now;
            if (d.expiresAt <= now) return status(410, null);
            switch (d.state) {
                case "used": return status(409, null);
                case "denied": return status(418, null);
                case "pending": return tooFast ? status(429, null).header("Retry-After", "1") : status(400, null);
                default:
                    d.state = "used";
                    return json(token());
            }
        });
        route("POST", "/oauth/token", c -> {
            User u = usersByRefresh.remove(c.body.getAsJsonObject().get("refresh_token").getAsString());
            return u == null ? status(401, Map.of("error", "invalid_grant")) : json(token());
        });
        route("GET", "/users/settings", c -> authed(c, u -> json(Map.of("user", Map.of("username", u.name)))));
        route("GET", "/sync/last_activities", c -> authed(c, u -> {
            Map<String, Object> group = Map.of("watched_at", u.lastActivity, "paused_at", u.lastActivity, "watchlisted_at", u.lastActivity);
            return json(Map.of("all", u.lastActivity, "movies", group, "episodes", group, "shows", group));
        }));
        route("GET", "/sync/watched/shows", c -> authed(c, u -> {
            JsonArray out = new JsonArray();
            for (Title t : titles) {
                if (!t.type.equals("show")) continue;
                int plays = 0; String last = null;
                for (Map.Entry<String, String> e : u.watched.entrySet()) {
                    if (!e.getKey().startsWith("show:" + t.tmdb + ":")) continue;
                    plays++;
                    if (last == null || e.getValue().compareTo(last) > 0) last = e.getValue();
                }
                if (plays == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("plays", plays);
                o.addProperty("last_watched_at", last);
                o.addProperty("last_updated_at", last);
                o.add("show", ref(t));
                if (!"noseasons".equals(c.query.get("extended"))) o.add("seasons", watchedSeasons(u, t));
                out.add(o);
            }
            return json(out);
        }));
        route("GET", "/sync/watched/movies", c -> authed(c, u -> {
            JsonArray out = new JsonArray();
            for (Title t : titles) {
                String at = u.watched.get("movie:" + t.tmdb);
                if (at == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("plays", 1);
                o.addProperty("last_watched_at", at);
                o.add("movie", ref(t));
                out.add(o);
            }
            return json(out);
        }));
        route("GET", "/sync/playback/{type}", c -> authed(c, u -> {
            JsonArray out = new JsonArray();
            String type = c.params.get("type");
            for (Playback p : u.playback) {
                boolean episode = p.season != null;
                if (type.equals("episodes") != episode) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("progress", p.progress);
                o.addProperty("paused_at", p.pausedAt);
                o.addProperty("type", episode ? "episode" : "movie");
                if (episode) {
                    o.add("show", ref(p.title));
                    JsonObject e = new JsonObject();
                    e.addProperty("season", p.season);
                    e.addProperty("number", p.episode);
                    o.add("episode", e);
                } else {
                    o.add("movie", ref(p.title));
                }
                out.add(o);
            }
            return json(out);
        }));
        route("DELETE", "/sync/playback/{id}", c -> authed(c, u -> {
            long id = Long.parseLong(c.params.get("id"));
            return u.playback.removeIf(p -> p.id == id) ? status(204, null) : status(404, null);
        }));
        route("GET", "/users/hidden/{section}", c -> authed(c, u -> {
            JsonArray out = new JsonArray();
            if (c.params.get("section").equals("progress_watched")) {
                for (Map.Entry<Integer, String> e : u.hidden.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("hidden_at", e.getValue());
                    o.addProperty("type", "show");
                    o.add("show", ref(find("show", e.getKey())));
                    out.add(o);
                }
            }
            return json(out).header("X-Pagination-Page-Count", "1");
        }));
        route("POST", "/users/hidden/{section}", c -> authed(c, u -> {
            for (JsonElement s : array(c.body, "shows")) u.hidden.put(tmdbOf(s), Instant.now().toString());
            return json(Map.of("added", Map.of("shows", 1)));
        }));
        route("GET", "/shows/{id}/progress/watched", c -> authed(c, u -> {
            Title t = byAnyId(c.params.get("id"));
            if (t == null) return status(404, null);
            boolean specials = "true".equals(c.query.get("specials"));
            int aired = 0, completed = 0; String last = null;
            JsonObject next = null;
            for (int s = specials ? 0 : 1; s < t.episodes.length; s++) {
                for (int e = 1; e <= t.episodes[s]; e++) {
                    aired++;
                    String at = u.watched.get("show:" + t.tmdb + ":" + s + ":" + e);
                    if (at != null) {
                        completed++;
                        if (last == null || at.compareTo(last) > 0) last = at;
                    } else if (next == null) {
                        next = new JsonObject();
                        next.addProperty("season", s);
                        next.addProperty("number", e);
                        next.addProperty("title", "Episode " + e);
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("aired", aired);
            o.addProperty("completed", completed);
            o.addProperty("last_watched_at", last);
            o.add("next_episode", completed == aired ? null : next);
            return json(o);
        }));
        route("GET", "/sync/history", c -> authed(c, u -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, String> e : u.watched.entrySet()) {
                String[] k = e.getKey().split(":");
                JsonObject o = new JsonObject();
                o.addProperty("watched_at", e.getValue());
                o.addProperty("type", k[0].equals("movie") ? "movie" : "episode");
                Title t = find(k[0], Integer.parseInt(k[1]));
                if (k[0].equals("movie")) o.add("movie", ref(t));
                else {
                    o.add("show", ref(t));
                    JsonObject ep = new JsonObject();
                    ep.addProperty("season", Integer.parseInt(k[2]));
                    ep.addProperty("number", Integer.parseInt(k[3]));
                    o.add("episode", ep);
                }
                out.add(o);
            }
            return json(out);
        }));
        route("POST", "/sync/history", c -> authed(c, u -> json(applyHistory(u, c.body, true))));
        route("POST", "/sync/history/remove", c -> authed(c, u -> json(applyHistory(u, c.body, false))));
        route("GET", "/sync/watchlist", c -> authed(c, u -> json(listItems(u.watchlist))));
        route("GET", "/sync/watchlist/{type}", c -> authed(c, u -> json(listItems(u.watchlist))));
        route("POST", "/sync/watchlist", c -> authed(c, u -> json(modify(u, u.watchlist, c.body, true))));
        route("POST", "/sync/watchlist/remove", c -> authed(c, u -> json(modify(u, u.watchlist, c.body, false))));
        route("GET", "/users/{user}/lists", c -> authed(c, u -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Map<String, String>> l : u.lists.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", l.getKey());
                o.addProperty("item_count", l.getValue().size());
                JsonObject ids = new JsonObject();
                ids.addProperty("slug", l.getKey());
                o.add("ids", ids);
                out.add(o);
            }
            return json(out);
        }));
        route("POST", "/users/{user}/lists", c -> authed(c, u -> {
            String slug = c.body.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).replace(' ', '-');
            u.lists.putIfAbsent(slug, new LinkedHashMap<>());
            return status(201, Map.of("name", slug, "ids", Map.of("slug", slug)));
        }));
        route("GET", "/users/{user}/lists/{list}/items", c -> {
            Map<String, String> items = user.lists.get(c.params.get("list"));
            return items == null ? status(404, null) : json(listItems(items)).header("X-Pagination-Page-Count", "1");
        });
        route("POST", "/users/{user}/lists/{list}/items", c -> authed(c, u -> json(modify(u, u.lists.get(c.params.get("list")), c.body, true))));
        route("POST", "/users/{user}/lists/{list}/items/remove", c -> authed(c, u -> json(modify(u, u.lists.get(c.params.get("list")), c.body, false))));
        route("GET", "/users/{user}/watching", c -> authed(c, u -> {
            Playback p = u.watching;
            if (p == null) return status(204, null);
            JsonObject o = new JsonObject();
            o.addProperty("started_at", p.pausedAt);
            o.addProperty("action", "scrobble");
            o.addProperty("type", p.season == null ? "movie" : "episode");
            if (p.season == null) o.add("movie", ref(p.title));
            else {
                o.add("show", ref(p.title));
                JsonObject e = new JsonObject();
                e.addProperty("season", p.season);
                e.addProperty("number", p.episode);
                o.add("episode", e);
            }
            return json(o);
        }));
        route("POST", "/scrobble/{action}", c -> authed(c, u -> scrobble(u, c.params.get("action"), c.body.getAsJsonObject())));
    }

    /** Adds a show with [episodesPerSeason] aired episodes (index 0 = specials) to the catalog. */
    public synchronized void addShow(int traktId, int tmdbId, String title, int year, int... episodesPerSeason) {
        titles.add(new Title("show", traktId, tmdbId, title, year, episodesPerSeason));
    }

    public synchronized void addMovie(int traktId, int tmdbId, String title, int year) {
        titles.add(new Title("movie", traktId, tmdbId, title, year, new int[0]));
    }

    /** Does what the user does on the activation page: approves or denies [userCode]. */
    public synchronized boolean decide(String userCode, boolean approve) {
        for (Device d : devices.values()) {
            if (d.userCode.equals(userCode) && d.state.equals("pending")) { d.state = approve ? "approved" : "denied"; return true; }
        }
        return false;
    }

    /** Lets the code of [userCode] run out, as ten minutes without approval would. */
    public synchronized void expire(String userCode) {
        for (Device d : devices.values()) if (d.userCode.equals(userCode)) d.expiresAt = 0;
    }

    /** Adds a list of the user's own, as POST /users/me/lists would. */
    public synchronized void addList(String name) {
        user.lists.putIfAbsent(name.toLowerCase(Locale.ROOT).replace(' ', '-'), new LinkedHashMap<>());
    }

    public synchronized boolean isWatched(String key) { return user.watched.containsKey(key); }

    public synchronized boolean isOnWatchlist(String key) { return user.watchlist.containsKey(key); }

    public synchronized float playbackProgress(int tmdbId) {
        for (Playback p : user.playback) if (p.title.tmdb == tmdbId) return p.progress;
        return -1f;
    }

    private interface UserAction { Reply run(User u) throws Exception; }

    private Reply authed(Call c, UserAction action) throws Exception {
        User u = c.bearer() == null ? null : usersByToken.get(c.bearer());
        if (u == null || c.header("trakt-api-key") == null) return status(401, null);
        return action.run(u);
    }

    private Map<String, Object> token() {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        usersByToken.put(access, user);
        usersByRefresh.put(refresh, user);
        return Map.of("access_token", access, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", 7_776_000, "created_at", Instant.now().getEpochSecond(), "scope", "public");
    }

    private Title find(String type, int tmdb) {
        for (Title t : titles) if (t.type.equals(type) && t.tmdb == tmdb) return t;
        Title t = new Title(type, 900_000 + titles.size(), tmdb, type + " " + tmdb, 2000, new int[]{0, 10});
        titles.add(t);
        return t;
    }

    private Title byAnyId(String id) {
        for (Title t : titles) if (String.valueOf(t.trakt).equals(id) || String.valueOf(t.tmdb).equals(id)) return t;
        return null;
    }

    private static JsonArray watchedSeasons(User u, Title t) {
        Map<Integer, JsonArray> seasons = new TreeMap<>();
        for (Map.Entry<String, String> e : u.watched.entrySet()) {
            String[] k = e.getKey().split(":");
            if (!k[0].equals("show") || Integer.parseInt(k[1]) != t.tmdb) continue;
            JsonObject episode = new JsonObject();
            episode.addProperty("number", Integer.parseInt(k[3]));
            episode.addProperty("plays", 1);
            episode.addProperty("last_watched_at", e.getValue());
            seasons.computeIfAbsent(Integer.parseInt(k[2]), n -> new JsonArray()).add(episode);
        }
        JsonArray out = new JsonArray();
        seasons.forEach((number, episodes) -> {
            JsonObject season = new JsonObject();
            season.addProperty("number", number);
            season.add("episodes", episodes);
            out.add(season);
        });
        return out;
    }

    private static JsonObject ref(Title t) {
        JsonObject o = new JsonObject();
        o.addProperty("title", t.title);
        o.addProperty("year", t.year);
        JsonObject ids = new JsonObject();
        ids.addProperty("trakt", t.trakt);
        ids.addProperty("tmdb", t.tmdb);
        ids.addProperty("slug", t.title.toLowerCase(Locale.ROOT).replace(' ', '-'));
        o.add("ids", ids);
        return o;
    }

    private static JsonArray array(JsonElement body, String key) {
        JsonElement e = body != null && body.isJsonObject() ? body.getAsJsonObject().get(key) : null;
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int tmdbOf(JsonElement item) {
        return item.getAsJsonObject().getAsJsonObject("ids").get("tmdb").getAsInt();
    }

    private static String at(JsonElement item) {
        JsonElement e = item.getAsJsonObject().get("watched_at");
        return e == null || e.isJsonNull() ? Instant.now().toString() : e.getAsString();
    }

    private Map<String, Object> applyHistory(User u, JsonElement body, boolean add) {
        int movies = 0, episodes = 0;
        for (JsonElement m : array(body, "movies")) {
            String key = "movie:" + find("movie", tmdbOf(m)).tmdb;
            if (add) u.watched.put(key, at(m)); else u.watched.remove(key);
            movies++;
        }
        for (JsonElement s : array(body, "shows")) {
            Title t = find("show", tmdbOf(s));
            JsonArray seasons = array(s, "seasons");
            if (seasons.isEmpty() && !add) u.watched.keySet().removeIf(k -> k.startsWith("show:" + t.tmdb + ":"));
            for (JsonElement season : seasons) {
                int number = season.getAsJsonObject().get("number").getAsInt();
                for (JsonElement e : array(season, "episodes")) {
                    String key = "show:" + t.tmdb + ":" + number + ":" + e.getAsJsonObject().get("number").getAsInt();
                    if (add) u.watched.put(key, at(e)); else u.watched.remove(key);
                    episodes++;
                }
            }
        }
        u.lastActivity = Instant.now().toString();
        Map<String, Object> counts = Map.of("movies", movies, "episodes", episodes);
        return Map.of(add ? "added" : "deleted", counts);
    }

    private JsonArray listItems(Map<String, String> items) {
        JsonArray out = new JsonArray();
        int rank = 1;
        for (Map.Entry<String, String> e : items.entrySet()) {
            String[] k = e.getKey().split(":");
            JsonObject o = new JsonObject();
            o.addProperty("rank", rank++);
            o.addProperty("listed_at", e.getValue());
            o.addProperty("type", k[0]);
            o.add(k[0], ref(find(k[0], Integer.parseInt(k[1]))));
            out.add(o);
        }
        return out;
    }

    private Map<String, Object> modify(User u, Map<String, String> items, JsonElement body, boolean add) {
        if (items == null) return Map.of("not_found", Map.of());
        int count = 0;
        for (String type : new String[]{"movies", "shows"}) {
            for (JsonElement m : array(body, type)) {
                String key = type.substring(0, type.length() - 1) + ":" + tmdbOf(m);
                if (add ? items.put(key, Instant.now().toString()) == null : items.remove(key) != null) count++;
            }
        }
        u.lastActivity = Instant.now().toString();
        return Map.of(add ? "added" : "deleted", Map.of("movies", count, "shows", count));
    }

    /** start/pause keep a paused position; stop at 80 % or more marks the item watched. */
    private Reply scrobble(User u, String action, JsonObject body) {
        float progress = body.get("progress").getAsFloat();
        Title t;
        Integer season = null, episode = null;
        if (body.has("movie") && !body.get("movie").isJsonNull()) {
            t = find("movie", tmdbOf(body.get("movie")));
        } else {
            t = find("show", tmdbOf(body.get("show")));
            season = body.getAsJsonObject("episode").get("season").getAsInt();
            episode = body.getAsJsonObject("episode").get("number").getAsInt();
        }
        final Integer s = season, e = episode;
        u.playback.removeIf(p -> p.title == t && java.util.Objects.equals(p.season, s) && java.util.Objects.equals(p.episode, e));
        if (action.equals("stop") && progress >= 80f) {
            u.watched.put(season == null ? "movie:" + t.tmdb : "show:" + t.tmdb + ":" + season + ":" + episode, Instant.now().toString());
        } else {
            Playback p = new Playback();
            p.id = nextPlaybackId++; p.title = t; p.season = season; p.episode = episode; p.progress = progress;
            p.pausedAt = Instant.now().toString();
            u.playback.add(p);
        }
        u.watching = null;
        if (action.equals("start")) {
            for (Playback p : u.playback) if (p.title == t && java.util.Objects.equals(p.season, s) && java.util.Objects.equals(p.episode, e)) u.watching = p;
        }
        u.lastActivity = Instant.now().toString();
        return status(201, Map.of("action", action.equals("stop") && progress >= 80f ? "scrobble" : action, "progress", progress));
    }

    public static void main(String[] args) throws Exception {
        TraktServer server = new TraktServer();
        server.addShow(1390, 1399, "Long Winter", 2011, 0, 10, 10);
        server.addMovie(120, 603, "Green Code", 1999);
        server.start();
        System.out.println("Trakt stand-in at " + server.baseUrl());
    }
}
