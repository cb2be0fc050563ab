/*
 * Turns subtitle lines into another language by sending them in numbered batches to one of two
 * chat-model HTTP services and reading the numbered lines back. translate drives the work on the
 * IO dispatcher. It builds one prompt per batch and hands it to ask, which shapes the
 * model-specific JSON request and pulls the text out of the reply. ask in turn uses postJson for
 * the HTTP round trip. The key is worked out again on every read, so isAvailable and each request
 * make the same choice between the constructor key and the Constants one.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenvaria.tv.util.Constants
import java.net.HttpURLConnection
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * AI translation of the subtitles shown, through the cloud model [model] (Groq's Llama 70B or
 * Gemini 2.5 Flash); off until the player turns it on. The services' addresses and keys are
 * settings (see [Constants]), the key typed in Settings ([apiKey]) first; a model without a key is
 * not available.
 */
class SubtitleTranslationManager(val model: SubtitleAiModel = SubtitleAiModel.GROQ_LLAMA_70B, private val apiKey: String = "") {
    /**
     * Volatile, so a value set on one thread is seen by readers on others; only setEnabled writes
     * it, and translate does not read it.
     */
    @Volatile
    var isEnabled: Boolean = false
        private set

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    /**
     * A blank apiKey (empty or whitespace) falls back to the chosen model's key from Constants;
     * the when covers both enum values.
     */
    private val key: String
        get() = apiKey.ifBlank {
            when (model) {
                SubtitleAiModel.GROQ_LLAMA_70B -> Constants.GROQ_API_KEY
                SubtitleAiModel.GEMINI_FLASH_25 -> Constants.GEMINI_API_KEY
            }
        }

    /** True when the model's key is set. */
    val isAvailable: Boolean
        get() = key.isNotBlank()

    /**
     * [lines] in [targetLanguage] (a language code), one for one and in order, asked for in
     * batches as numbered lines.
     */
    suspend fun translate(lines: List<String>, targetLanguage: String): TranslationResult = withContext(Dispatchers.IO) {
        // Without a key no request is made, and the result is empty and unsuccessful rather than
        // an exception.
        if (!isAvailable) return@withContext TranslationResult(emptyList(), false, "No key for $model")
        // Turns the code into an English language name for the prompt, for example "de" to
        // "German"; a blank name falls back to the raw code.
        val languageName = Locale(targetLanguage).getDisplayLanguage(Locale.ENGLISH).ifBlank { targetLanguage }
        val out = ArrayList<String>(lines.size)
        try {
            // With 100 lines this makes batches of 40, 40 and 20, one request each; out keeps
            // finished batches, so an early return or an exception still hands back every line
            // translated before it.
            for (batch in lines.chunked(BATCH_LINES)) {
                val prompt = buildString {
                    append("Translate these subtitle lines into ").append(languageName)
                        .append(". Keep each line's number and answer only with the numbered lines.\n")
                    // Numbering restarts at 1 in each batch, and embedded newlines become spaces
                    // so one subtitle stays on one numbered line, for example "2|Hi there".
                    batch.forEachIndexed { i, line -> append(i + 1).append('|').append(line.replace('\n', ' ')).append('\n') }
                }
                val answer = ask(prompt)
                // Only lines with a number before a bar at position 1 or later count: "3| Hola "
                // maps 3 to "Hola", while prose or "|x" is dropped; a repeated number keeps its
                // last text.
                val byNumber = answer.lines().mapNotNull { line ->
                    val bar = line.indexOf('|')
                    val n = if (bar > 0) line.substring(0, bar).trim().toIntOrNull() else null
                    n?.let { it to line.substring(bar + 1).trim() }
                }.toMap()
                // Every number in the batch must come back; if one is missing, the lines from
                // earlier batches are returned as a failure.
                if (batch.indices.any { (it + 1) !in byNumber }) {
                    return@withContext TranslationResult(out, false, "Incomplete answer")
                }
                // Reading by number restores input order even if the model reordered its lines;
                // numbers beyond the batch are ignored.
                batch.indices.forEach { out += byNumber.getValue(it + 1) }
            }
            TranslationResult(out, true)
        } catch (e: Exception) {
            TranslationResult(out, false, e.message)
        }
    }

    private fun ask(prompt: String): String = when (model) {
        SubtitleAiModel.GROQ_LLAMA_70B -> {
            val body = JsonObject().apply {
                addProperty("model", "llama-3.3-70b-versatile")
                addProperty("temperature", 0)
                add("messages", JsonArray().apply {
                    add(JsonObject().apply { addProperty("role", "user"); addProperty("content", prompt) })
                })
            }
            // trimEnd avoids a double slash when the base URL ends with one; the key goes in a
            // Bearer header.
            val reply = postJson(Constants.GROQ_BASE_URL.trimEnd('/') + "/openai/v1/chat/completions", body, "Bearer " + key)
            // Takes the first choice's message text; a missing field or an empty array throws,
            // which translate catches.
            reply.getAsJsonArray("choices")[0].asJsonObject.getAsJsonObject("message").get("content").asString
        }
        SubtitleAiModel.GEMINI_FLASH_25 -> {
            val body = JsonObject().apply {
                add("contents", JsonArray().apply {
                    add(JsonObject().apply {
                        add("parts", JsonArray().apply { add(JsonObject().apply { addProperty("text", prompt) }) })
                    })
                })
            }
            // This service takes the key as a query parameter, so postJson gets no Authorization
            // header.
            val url = Constants.GEMINI_BASE_URL.trimEnd('/') + "/v1beta/models/gemini-2.5-flash:generateContent?key=" + key
            val reply = postJson(url, body, null)
            // Takes the first candidate's first part text; as above, any other shape throws.
            reply.getAsJsonArray("candidates")[0].asJsonObject.getAsJsonObject("content")
                .getAsJsonArray("parts")[0].asJsonObject.get("text").asString
        }
    }

    companion object {
        private const val BATCH_LINES = 40

        /** The manager of [model]. */
        @JvmStatic
        fun forModel(model: SubtitleAiModel): SubtitleTranslationManager = SubtitleTranslationManager(model)
    }
}

/** POSTs [body] as JSON to [url] and reads the JSON answer; an answer other than 2xx throws. */
internal fun postJson(url: String, body: JsonObject, authorization: String?): JsonObject {
    // A malformed URL throws here, before any connection is opened.
    val connection = URI(url).toURL().openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = 15_000
        connection.readTimeout = 60_000
        connection.setRequestProperty("Content-Type", "application/json")
        authorization?.let { connection.setRequestProperty("Authorization", it) }
        // Kotlin's toByteArray encodes as UTF-8 by default; use closes the stream once the body is
        // written.
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // Any status outside 200..299 throws IllegalStateException carrying only the code, for
        // example "HTTP 429"; the error body is not read.
        if (connection.responseCode !in 200..299) error("HTTP ${connection.responseCode}")
        // The whole reply must be a JSON object; an array or any other value throws.
        return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
    } finally {
        // Runs after both the return and a throw, so the connection is released either way.
        connection.disconnect()
    }
}
