// Stand-in for Kitsu's anime API (JSON:API), the id-mapping service of anime episode ids:
// /anime?filter[text]=… (title search: every word of the text in a title) and
// /mappings?filter[externalSite]=thetvdb/series&filter[externalId]=…&include=item, answered from
// anime.json beside it.
package standin.kitsu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import standin.http.LocalJsonServer;

public final class KitsuServer extends LocalJsonServer {
    private final JsonArray anime;

    public KitsuServer() {
        try {
            anime = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/kitsu/anime.json")))).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        route("GET", "/anime", c -> {
            // Every word must appear in the lowercased title, and an empty filter splits into one
            // empty word that matches every entry. All matches come back in one document without
            // links or meta, whereas Kitsu pages its results, ten by default.
            String[] words = c.query.getOrDefault("filter[text]", "").toLowerCase(Locale.ROOT).split("\\s+");
            JsonArray data = new JsonArray();
            for (JsonElement a : anime) {
                String title = a.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : words) all &= title.contains(w);
                if (all) data.add(resource(a.getAsJsonObject()));
            }
            return json(document(data, null));
        });
        route("GET", "/mappings", c -> {
            JsonArray data = new JsonArray(), included = new JsonArray();
            String id = c.query.get("filter[externalId]");
            if ("thetvdb/series".equals(c.query.get("filter[externalSite]"))) {
                for (JsonElement a : anime) {
                    JsonObject o = a.getAsJsonObject();
                    if (!o.has("tvdb") || !o.get("tvdb").getAsString().equals(id)) continue;
                    // Mapping resources here carry only id and type, with no externalSite or
                    // externalId attributes and no item relationship as Kitsu gives, so the anime
                    // can be reached only through included.
                    JsonObject mapping = new JsonObject();
                    mapping.addProperty("id", "m" + o.get("id").getAsString());
                    mapping.addProperty("type", "mappings");
                    data.add(mapping);
                    if ("item".equals(c.query.get("include"))) included.add(resource(o));
                }
            }
            return json(document(data, included));
        });
    }

    private static JsonObject resource(JsonObject a) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("canonicalTitle", a.get("title").getAsString());
        attributes.addProperty("subtype", a.get("subtype").getAsString());
        attributes.addProperty("episodeCount", a.get("episodes").getAsInt());
        JsonObject r = new JsonObject();
        r.addProperty("id", a.get("id").getAsString());
        r.addProperty("type", "anime");
        r.add("attributes", attributes);
        return r;
    }

    private static JsonObject document(JsonArray data, JsonArray included) {
        JsonObject d = new JsonObject();
        d.add("data", data);
        if (included != null) d.add("included", included);
        return d;
    }
}
