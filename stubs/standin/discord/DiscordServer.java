// Stand-in for Discord's HTTP API as the app's rich presence uses it: a token grant, the signed-in
// user, and headless activity sessions (what is "playing"), kept in memory; each activity shown
// and cleared is printed.
package standin.discord;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.http.LocalJsonServer;

public final class DiscordServer extends LocalJsonServer {
    private final Map<String, String> tokens = new LinkedHashMap<>();       // access token -> user id
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>(); // session token -> activity

    public DiscordServer() {
        route("POST", "/api/v10/oauth2/token", c -> {
            String token = UUID.randomUUID().toString();
            tokens.put(token, String.valueOf(Math.abs(token.hashCode())));
            return json(Map.of("access_token", token, "token_type", "Bearer", "scope", "activities.write"));
        });
        route("GET", "/api/v10/users/@me", c -> {
            String user = tokens.get(c.bearer());
            return user == null ? error(401, "401: Unauthorized") : json(Map.of("id", user, "username", "viewer" + user.substring(0, 3)));
        });
        route("POST", "/api/v10/users/@me/headless-sessions", c -> {
            if (tokens.get(c.bearer()) == null) return error(401, "401: Unauthorized");
            JsonObject body = c.body.getAsJsonObject();
            String session = body.has("token") && !body.get("token").isJsonNull() ? body.get("token").getAsString() : UUID.randomUUID().toString();
            synchronized (sessions) { sessions.put(session, body.getAsJsonArray("activities").get(0).getAsJsonObject()); }
            System.out.println("stand-in Discord: activity " + body.getAsJsonArray("activities").get(0).getAsJsonObject().get("details"));
            return json(Map.of("token", session));
        });
        route("POST", "/api/v10/users/@me/headless-sessions/delete", c -> {
            if (tokens.get(c.bearer()) == null) return error(401, "401: Unauthorized");
            synchronized (sessions) { sessions.remove(c.body.getAsJsonObject().get("token").getAsString()); }
            System.out.println("stand-in Discord: activity cleared");
            return status(204, null);
        });
    }

    /** The activities shown now ("details" is the title), one per open session. */
    public java.util.List<JsonObject> activities() {
        synchronized (sessions) { return new java.util.ArrayList<>(sessions.values()); }
    }
}
