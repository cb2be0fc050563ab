// Stand-in for the Trakt API: device-code sign-in (with its 400/404/409/410/418/429 poll
// answers; another device approves or denies the shown code at /activate), token refresh,
// watched history, playback progress (scrobble), show progress, hidden shows, watchlist,
// personal lists and last activities, kept in memory per user. The titles Trakt knows come
// from titles.json beside this file (an unknown id is answered as not found), the names of the
// user's own lists from lists.json.
package standin.trakt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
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
        final Map<String, String> listNames = new HashMap<>(); // slug -> name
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
        try {
            for (JsonElement e : JsonParser.parseString(Files.readString(Paths.get("stubs/standin/trakt/titles.json"))).getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                JsonArray seasons = t.has("episodes") ? t.getAsJsonArray("episodes") : new JsonArray();
                int[] episodes = new int[seasons.size()];
                for (int i = 0; i < episodes.length; i++) episodes[i] = seasons.get(i).getAsInt();
                titles.add(new Title(t.get("type").getAsString(), t.get("trakt").getAsInt(), t.get("tmdb").getAsInt(),
                        t.get("title").getAsString(), t.get("year").getAsInt(), episodes));
            }
            for (JsonElement e : JsonParser.parseString(Files.readString(Paths.get("stubs/standin/trakt/lists.json"))).getAsJsonArray()) addList(e.getAsString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The activation page: GET tells a code's state, POST {"code", "approve": true|false} decides it.
        route("GET", "/activate", c -> {
            Device d = byUserCode(c.query.get("code"));
            if (d == null) return error(404, "invalid_code");
            return json(Map.of("code", d.userCode, "state", d.expiresAt <= System.currentTimeMillis() ? "expired" : d.state));
        });
        route("POST", "/activate", c -> {
            JsonObject body = c.body.getAsJsonObject();
            String code = body.get("code").getAsString();
            boolean approve = body.get("approve").getAsBoolean();
            return decide(code, approve) ? json(Map.of("code", code, "state", approve ? "approved" : "denied")) : error(404, "invalid_code");
        });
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
            // Only refresh_token is read here; client_id, client_secret, redirect_uri and
            // grant_type are ignored, while Trakt requires all of them to refresh a token.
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
                // Plays is fixed at 1 because each watched key keeps a single timestamp, so a
                // rewatch only overwrites it; Trakt counts every play of a movie.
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
            int added = 0;
            JsonArray missing = new JsonArray();
            for (JsonElement s : array(c.body, "shows")) {
                if (find("show", tmdbOf(s)) == null) missing.add(s);
                else if (u.hidden.put(tmdbOf(s), Instant.now().toString()) == null) added++;
            }
            return json(Map.of("added", Map.of("shows", added), "not_found", Map.of("shows", missing)));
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
                        // The title is always "Episode N" here, while Trakt gives the episode's
                        // real title.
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
        route("GET", "/sync/watchlist", c -> authed(c, u -> json(listItems(u.watchlist, null))));
        route("GET", "/sync/watchlist/{type}", c -> authed(c, u -> json(listItems(u.watchlist, c.params.get("type")))));
        route("POST", "/sync/watchlist", c -> authed(c, u -> json(modify(u, u.watchlist, c.body, true))));
        route("POST", "/sync/watchlist/remove", c -> authed(c, u -> json(modify(u, u.watchlist, c.body, false))));
        // The {user} path segment is ignored: the caller's own lists are returned for any name,
        // while Trakt answers with the lists of the named user.
        route("GET", "/users/{user}/lists", c -> authed(c, u -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Map<String, String>> l : u.lists.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", u.listNames.get(l.getKey()));
                o.addProperty("item_count", l.getValue().size());
                JsonObject ids = new JsonObject();
                ids.addProperty("slug", l.getKey());
                o.add("ids", ids);
                out.add(o);
            }
            return json(out);
        }));
        route("POST", "/users/{user}/lists", c -> authed(c, u -> {
            String name = c.body.getAsJsonObject().get("name").getAsString();
            addList(name);
            return status(201, Map.of("name", name, "ids", Map.of("slug", name.toLowerCase(Locale.ROOT).replace(' ', '-'))));
        }));
        // Reads the lists of the one built-in user whatever {user} says, and needs no token or API
        // key; Trakt answers for the named user and hides private lists from other callers.
        route("GET", "/users/{user}/lists/{list}/items", c -> {
            Map<String, String> items = user.lists.get(c.params.get("list"));
            return items == null ? status(404, null) : json(listItems(items, null)).header("X-Pagination-Page-Count", "1");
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
        titles.removeIf(t -> t.type.equals("show") && t.tmdb == tmdbId);
        titles.add(new Title("show", traktId, tmdbId, title, year, episodesPerSeason));
    }

    public synchronized void addMovie(int traktId, int tmdbId, String title, int year) {
        titles.removeIf(t -> t.type.equals("movie") && t.tmdb == tmdbId);
        titles.add(new Title("movie", traktId, tmdbId, title, year, new int[0]));
    }

    /** Does what the user does on the activation page: approves or denies [userCode]. */
    public synchronized boolean decide(String userCode, boolean approve) {
        Device d = byUserCode(userCode);
        if (d == null || !d.state.equals("pending") || d.expiresAt <= System.currentTimeMillis()) return false;
        d.state = approve ? "approved" : "denied";
        return true;
    }

    private Device byUserCode(String userCode) {
        for (Device d : devices.values()) if (d.userCode.equals(userCode)) return d;
        return null;
    }

    /** Lets the code of [userCode] run out, as ten minutes without approval would. */
    public synchronized void expire(String userCode) {
        for (Device d : devices.values()) if (d.userCode.equals(userCode)) d.expiresAt = 0;
    }

    /** Adds a list of the user's own, as POST /users/me/lists would. */
    public synchronized void addList(String name) {
        String slug = name.toLowerCase(Locale.ROOT).replace(' ', '-');
        user.lists.putIfAbsent(slug, new LinkedHashMap<>());
        user.listNames.putIfAbsent(slug, name);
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
        // Any non-null trakt-api-key value passes here, and trakt-api-version is never checked,
        // whereas Trakt rejects an unknown client id with 403 rather than serving the call.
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

    /** The known title of [type] with TMDB id [tmdb], or null. */
    private Title find(String type, int tmdb) {
        for (Title t : titles) if (t.type.equals(type) && t.tmdb == tmdb) return t;
        return null;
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

    /** A show without seasons stands for all its aired episodes (specials aside). */
    private Map<String, Object> applyHistory(User u, JsonElement body, boolean add) {
        int movies = 0, episodes = 0;
        JsonArray missingMovies = new JsonArray(), missingShows = new JsonArray();
        for (JsonElement m : array(body, "movies")) {
            Title t = find("movie", tmdbOf(m));
            if (t == null) { missingMovies.add(m); continue; }
            String key = "movie:" + t.tmdb;
            if (add) u.watched.put(key, at(m)); else u.watched.remove(key);
            movies++;
        }
        for (JsonElement s : array(body, "shows")) {
            Title t = find("show", tmdbOf(s));
            if (t == null) { missingShows.add(s); continue; }
            JsonArray seasons = array(s, "seasons");
            if (seasons.isEmpty() && !add) u.watched.keySet().removeIf(k -> k.startsWith("show:" + t.tmdb + ":"));
            if (seasons.isEmpty() && add) {
                for (int number = 1; number < t.episodes.length; number++) {
                    for (int e = 1; e <= t.episodes[number]; e++) u.watched.put("show:" + t.tmdb + ":" + number + ":" + e, at(s));
                    episodes += t.episodes[number];
                }
            }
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
        return Map.of(add ? "added" : "deleted", counts, "not_found", Map.of("movies", missingMovies, "shows", missingShows));
    }

    /** The items, or those of [type] (movies, shows, ...) only. */
    private JsonArray listItems(Map<String, String> items, String type) {
        JsonArray out = new JsonArray();
        int rank = 1;
        for (Map.Entry<String, String> e : items.entrySet()) {
            String[] k = e.getKey().split(":");
            if (type != null && !type.equals(k[0] + "s")) continue;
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
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, JsonArray> missing = new LinkedHashMap<>();
        for (String type : new String[]{"movies", "shows"}) {
            int count = 0;
            missing.put(type, new JsonArray());
            for (JsonElement m : array(body, type)) {
                Title t = find(type.substring(0, type.length() - 1), tmdbOf(m));
                if (t == null) { missing.get(type).add(m); continue; }
                String key = t.type + ":" + t.tmdb;
                if (add ? items.put(key, Instant.now().toString()) == null : items.remove(key) != null) count++;
            }
            counts.put(type, count);
        }
        u.lastActivity = Instant.now().toString();
        return Map.of(add ? "added" : "deleted", counts, "not_found", missing);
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
        if (t == null) return status(404, null);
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
