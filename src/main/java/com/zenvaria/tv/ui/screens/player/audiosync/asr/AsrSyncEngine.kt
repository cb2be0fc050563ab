package com.zenvaria.tv.ui.screens.player.audiosync.asr

import android.util.Base64
import com.google.gson.JsonObject
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSubtitleSyncController
import com.zenvaria.tv.ui.screens.player.subtitles.postJson
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The speech recognition service (Google's Speech-to-Text `speech:recognize`, at [baseUrl] with
 * [apiKey]) the sync by listening asks where the words of the heard audio fall.
 */
class AsrSyncEngine(private val baseUrl: String, private val apiKey: String) {
    /** Where phrases start in [spot] (ms of the stream): a word after 200 ms with none. */
    fun speechStartsMs(spot: AudioSubtitleSyncController.SpotSource): List<Long> {
        val pcm = ByteBuffer.allocate(spot.samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        spot.samples.forEach { pcm.putShort(it) }
        val body = JsonObject().apply {
            add("config", JsonObject().apply {
                addProperty("encoding", "LINEAR16")
                addProperty("sampleRateHertz", AudioSubtitleSyncController.SPOT_RATE)
                addProperty("languageCode", "en-US")
                addProperty("enableWordTimeOffsets", true)
            })
            add("audio", JsonObject().apply { addProperty("content", Base64.encodeToString(pcm.array(), Base64.NO_WRAP)) })
        }
        val words = postJson(baseUrl.trimEnd('/') + "/v1/speech:recognize?key=" + apiKey, body, null).getAsJsonArray("results")
            ?.flatMap { it.asJsonObject.getAsJsonArray("alternatives")[0].asJsonObject.getAsJsonArray("words") ?: emptyList() }
            ?.map { it.asJsonObject.let { w -> seconds(w.get("startTime").asString) to seconds(w.get("endTime").asString) } }
            .orEmpty()
        return words.filterIndexed { i, (start, _) -> i == 0 || start - words[i - 1].second >= 200L }
            .map { spot.startMs + it.first }
    }

    /** "1.300s" in ms. */
    private fun seconds(duration: String): Long = (duration.removeSuffix("s").toDouble() * 1000).toLong()
}
