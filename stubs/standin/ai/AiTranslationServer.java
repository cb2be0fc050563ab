// Stand-in for the AI services subtitle translation calls: Groq's OpenAI-style
// POST /openai/v1/chat/completions and Gemini's POST /v1beta/models/{model}:generateContent.
// It answers the numbered lines of the prompt ("n|text") each tagged with the target language
// the prompt names ("Translate these subtitle lines into German." -> "n|[German] text"); a call
// without its key is refused (401). Each call is printed (how many lines, into what language).
package standin.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.http.LocalJsonServer;

public final class AiTranslationServer extends LocalJsonServer {
    private static final Pattern TARGET = Pattern.compile("into ([^.\\n]+)\\.");
    private static final Pattern LINE = Pattern.compile("^(\\d+)\\|(.*)$", Pattern.MULTILINE);

    public AiTranslationServer() {
        route("POST", "/openai/v1/chat/completions", c -> {
            if (c.bearer() == null || c.bearer().isEmpty()) return error(401, "missing key");
            String prompt = "";
            for (JsonElement m : c.body.getAsJsonObject().getAsJsonArray("messages")) {
                prompt = m.getAsJsonObject().get("content").getAsString();
            }
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", answer(prompt));
            JsonObject choice = new JsonObject();
            choice.add("message", message);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject reply = new JsonObject();
            reply.add("choices", choices);
            return json(reply);
        });
        route("POST", "/v1beta/models/{model}", c -> {
            if (!c.params.get("model").endsWith(":generateContent")) return error(404, "unknown method");
            if (c.query.getOrDefault("key", "").isEmpty()) return error(401, "missing key");
            StringBuilder prompt = new StringBuilder();
            for (JsonElement content : c.body.getAsJsonObject().getAsJsonArray("contents")) {
                for (JsonElement part : content.getAsJsonObject().getAsJsonArray("parts")) {
                    prompt.append(part.getAsJsonObject().get("text").getAsString());
                }
            }
            JsonObject part = new JsonObject();
            part.addProperty("text", answer(prompt.toString()));
            JsonArray parts = new JsonArray();
            parts.add(part);
            JsonObject content = new JsonObject();
            content.add("parts", parts);
            JsonObject candidate = new JsonObject();
            candidate.add("content", content);
            JsonArray candidates = new JsonArray();
            candidates.add(candidate);
            JsonObject reply = new JsonObject();
            reply.add("candidates", candidates);
            return json(reply);
        });
    }

    /** Each numbered line of [prompt], tagged with the language the prompt asks for. */
    static String answer(String prompt) {
        Matcher target = TARGET.matcher(prompt);
        String language = target.find() ? target.group(1).trim() : "?";
        StringBuilder out = new StringBuilder();
        Matcher line = LINE.matcher(prompt);
        int lines = 0;
        for (; line.find(); lines++) {
            out.append(line.group(1)).append("|[").append(language).append("] ").append(line.group(2).trim()).append('\n');
        }
        System.out.println("stand-in AI: " + lines + " lines into " + language);
        return out.toString();
    }
}
