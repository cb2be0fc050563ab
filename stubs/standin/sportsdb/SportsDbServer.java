// Stand-in for the sports data service the live TV sports guide reads fixtures from (TheSportsDB's
// v1 JSON API shape): /eventstv.php?d=YYYY-MM-DD lists the TV broadcasts of that day (UTC), one
// entry per fixture and channel, computed from fixtures.json beside it with start times laid
// around the current time.
package standin.sportsdb;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import standin.http.LocalJsonServer;

public final class SportsDbServer extends LocalJsonServer {
    private final JsonArray fixtures;

    public SportsDbServer() {
        try {
            fixtures = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/sportsdb/fixtures.json")))).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        route("GET", "/eventstv.php", c -> {
            String day = c.query.getOrDefault("d", "");
            Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
            JsonArray events = new JsonArray();
            for (JsonElement f : fixtures) {
                JsonObject fixture = f.getAsJsonObject();
                // Each start time is the fixture's startsInMinutes offset from the current minute,
                // so the day that lists a fixture shifts with the clock, unlike real listings,
                // whose kick-off times are fixed.
                Instant start = now.plus(fixture.get("startsInMinutes").getAsLong(), ChronoUnit.MINUTES);
                String date = start.atOffset(ZoneOffset.UTC).toLocalDate().toString();
                if (!date.equals(day)) continue;
                for (JsonElement ch : fixture.getAsJsonArray("channels")) {
                    JsonObject channel = ch.getAsJsonObject();
                    JsonObject e = new JsonObject();
                    e.addProperty("idEvent", fixture.get("id").getAsString());
                    e.addProperty("strEvent", fixture.get("event").getAsString());
                    e.addProperty("strSport", fixture.get("sport").getAsString());
                    e.addProperty("strLeague", fixture.get("league").getAsString());
                    e.addProperty("strChannel", channel.get("name").getAsString());
                    e.addProperty("strCountry", channel.get("country").getAsString());
                    e.addProperty("dateEvent", date);
                    e.addProperty("strTime", start.atOffset(ZoneOffset.UTC).toLocalTime().toString());
                    e.addProperty("strTimeStamp", start.toString());
                    e.addProperty("strEventThumb", baseUrl() + "media/event-" + fixture.get("id").getAsString() + ".png");
                    events.add(e);
                }
            }
            JsonObject body = new JsonObject();
            body.add("tvevents", events.isEmpty() ? null : events);
            return json(body);
        });
    }
}
