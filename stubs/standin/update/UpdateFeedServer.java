// Stand-in for the app's release feed: /latest (the newest release of releases.json beside it, as
// {tag, assetName}) and /download/{tag}/{asset} (a file made for that release; 404 for one the
// feed does not hold).
package standin.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.http.LocalJsonServer;

public final class UpdateFeedServer extends LocalJsonServer {
    private final JsonArray releases;

    public UpdateFeedServer() {
        try {
            releases = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/update/releases.json")))).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        route("GET", "/latest", c -> json(releases.get(releases.size() - 1)));
        route("GET", "/download/{tag}/{asset}", c -> {
            for (int i = 0; i < releases.size(); i++) {
                JsonObject r = releases.get(i).getAsJsonObject();
                if (r.get("tag").getAsString().equals(c.params.get("tag")) && r.get("assetName").getAsString().equals(c.params.get("asset"))) {
                    return new Reply(200, ("release " + c.params.get("tag") + " " + c.params.get("asset")).getBytes(StandardCharsets.UTF_8))
                        .header("Content-Type", "application/vnd.android.package-archive");
                }
            }
            return error(404, "not_found");
        });
    }
}
