// Stand-in for the skip-interval service the player asks for an episode's intro and outro:
// GET /skip/{imdbId}/{season}/{episode} answers [{"type", "startMs", "endMs"}, ...]. Every episode
// here plays the addon stand-in's clip, so the intervals are worked out from that length: the
// intro is the first third of the episode, the outro its last third (a recap replaces the intro
// from the second episode of a season on). An id that is not an IMDb id is not found (404).
package standin.skip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.http.LocalJsonServer;

public final class SkipIntervalServer extends LocalJsonServer {
    /** The length of stubs/addon/media/clip.mp4. */
    public static final long CLIP_LENGTH_MS = 3_000L;

    public SkipIntervalServer() {
        route("GET", "/skip/{imdbId}/{season}/{episode}", c -> {
            String imdbId = c.params.get("imdbId");
            if (!imdbId.matches("tt\\d+")) return error(404, "unknown title");
            int season;
            int episode;
            try {
                season = Integer.parseInt(c.params.get("season"));
                episode = Integer.parseInt(c.params.get("episode"));
            } catch (NumberFormatException e) {
                return error(400, "season and episode are numbers");
            }
            if (season < 0 || episode < 1) return error(404, "unknown episode");
            long third = CLIP_LENGTH_MS / 3;
            List<Map<String, Object>> intervals = new ArrayList<>();
            intervals.add(interval(episode == 1 ? "intro" : "recap", 0, third));
            intervals.add(interval("outro", CLIP_LENGTH_MS - third, CLIP_LENGTH_MS));
            return json(intervals);
        });
    }

    private static Map<String, Object> interval(String type, long startMs, long endMs) {
        Map<String, Object> interval = new LinkedHashMap<>();
        interval.put("type", type);
        interval.put("startMs", startMs);
        interval.put("endMs", endMs);
        return interval;
    }
}
