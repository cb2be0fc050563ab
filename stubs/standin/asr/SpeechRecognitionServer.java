// Stand-in for the speech recognition service (Speech-to-Text `POST /v1/speech:recognize?key=`)
// the subtitle sync by listening asks where words fall in a stretch of audio. It recognizes no
// words: it finds the voiced stretches of the LINEAR16 audio sent (10 ms frames louder than a
// quarter of the loudest and four times the median), and answers each as one result with one
// word, "[voice]", timed where the stretch starts and ends. A request without a key is refused.
package standin.asr;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import standin.http.LocalJsonServer;

public final class SpeechRecognitionServer extends LocalJsonServer {
    public SpeechRecognitionServer() {
        route("POST", "/v1/speech:recognize", c -> {
            if (c.query.getOrDefault("key", "").isBlank()) return error(403, "API key not valid");
            JsonObject config = c.body.getAsJsonObject().getAsJsonObject("config");
            if (!"LINEAR16".equals(config.get("encoding").getAsString())) return error(400, "only LINEAR16 here");
            int rate = config.get("sampleRateHertz").getAsInt();
            byte[] pcm = Base64.getDecoder().decode(c.body.getAsJsonObject().getAsJsonObject("audio").get("content").getAsString());
            List<Map<String, Object>> results = new ArrayList<>();
            for (long[] stretch : voicedStretches(pcm, rate)) {
                Map<String, Object> word = Map.of("word", "[voice]", "startTime", seconds(stretch[0]), "endTime", seconds(stretch[1]));
                results.add(Map.of("alternatives", List.of(Map.of("transcript", "[voice]", "words", List.of(word)))));
            }
            return json(Map.of("results", results));
        });
    }

    private static String seconds(long ms) { return String.format(java.util.Locale.ROOT, "%d.%03ds", ms / 1000, ms % 1000); }

    /** Start and end (ms) of each run of loud 10 ms frames. */
    private static List<long[]> voicedStretches(byte[] pcm, int rate) {
        ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int frame = rate / 100;
        double[] level = new double[pcm.length / 2 / frame];
        for (int f = 0; f < level.length; f++) {
            double sum = 0;
            for (int i = 0; i < frame; i++) { double s = samples.getShort((f * frame + i) * 2); sum += s * s; }
            level[f] = Math.sqrt(sum / frame);
        }
        double[] sorted = level.clone();
        Arrays.sort(sorted);
        double threshold = sorted.length == 0 ? 0 : Math.max(sorted[sorted.length - 1] / 4, sorted[sorted.length / 2] * 4);
        List<long[]> stretches = new ArrayList<>();
        int start = -1;
        for (int f = 0; f <= level.length; f++) {
            boolean loud = f < level.length && level[f] > threshold && threshold > 0;
            if (loud && start < 0) start = f;
            if (!loud && start >= 0) { stretches.add(new long[] {start * 10L, f * 10L}); start = -1; }
        }
        return stretches;
    }
}
