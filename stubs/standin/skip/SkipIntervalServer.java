// Stand-in for the skip-interval service the player asks for an episode's intro, recap and outro:
// GET /skip/{imdbId}/{season}/{episode} answers [{"type", "startMs", "endMs"}, ...] from
// intervals.json beside it (title id → season → episode → intervals); an episode without data
// gets none ([]).
package standin.skip;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.http.LocalJsonServer;

public final class SkipIntervalServer extends LocalJsonServer {
    private final JsonObject intervals;

    public SkipIntervalServer() {
        try {
            intervals = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/skip/intervals.json")))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        route("GET", "/skip/{imdbId}/{season}/{episode}", c -> {
            JsonElement found = intervals;
            for (String key : new String[] {c.params.get("imdbId"), c.params.get("season"), c.params.get("episode")}) {
                found = found.isJsonObject() ? found.getAsJsonObject().get(key) : null;
                if (found == null) return json(new JsonArray());
            }
            return json(found);
        });
    }
}
