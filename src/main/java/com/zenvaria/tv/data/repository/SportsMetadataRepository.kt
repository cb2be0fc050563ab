package com.zenvaria.tv.data.repository

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenvaria.tv.data.model.SportsBroadcaster
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFixture
import com.zenvaria.tv.data.model.sportsEventIdentity
import com.zenvaria.tv.util.Constants
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fixtures of yesterday, today and tomorrow (UTC days) with their TV broadcasters and artwork, for
 * the live TV sports guide, from the sports data service at [Constants.SPORTS_DATA_BASE_URL]
 * (`eventstv.php?d=DATE`, one entry per fixture and channel). The service lists a fixture under the
 * day it starts, so yesterday's holds a match that began before midnight and is still on. Each
 * day's answer is kept in the app's cache folder for [CACHE_MS]; a day that can't be fetched adds
 * nothing.
 */
class SportsMetadataRepository(private val client: OkHttpClient, private val context: Context) {
    private val mutex = Mutex()

    suspend fun load(): List<SportsEventArtwork> = mutex.withLock {
        withContext(Dispatchers.IO) {
            val today = LocalDate.now(ZoneOffset.UTC)
            listOf(today.minusDays(1), today, today.plusDays(1))
                .flatMap { day -> entriesOf(day) }
                .groupBy { it.string("idEvent") ?: (it.string("strEvent") + "@" + it.string("strTimeStamp")) }
                .mapNotNull { (_, entries) -> artworkOf(entries) }
        }
    }

    private fun entriesOf(day: LocalDate): List<JsonObject> {
        val base = Constants.SPORTS_DATA_BASE_URL.takeIf { it.isNotBlank() } ?: return emptyList()
        val file = File(context.cacheDir, "sports_metadata/$day.json")
        val text = if (file.isFile && System.currentTimeMillis() - file.lastModified() < CACHE_MS) {
            file.readText()
        } else {
            try {
                val request = Request.Builder().url(base.trimEnd('/') + "/eventstv.php?d=$day").build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return emptyList()
                    response.body!!.string()
                }.also { body ->
                    file.parentFile?.mkdirs()
                    file.writeText(body)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                System.err.println("[Sports] fixtures of $day failed: ${e.message}")
                return emptyList()
            }
        }
        val events = runCatching { JsonParser.parseString(text).asJsonObject.get("tvevents") }.getOrNull()
        return events?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.takeIf(JsonElement::isJsonObject)?.asJsonObject }.orEmpty()
    }

    /** One fixture from its broadcast entries: teams from "Home vs Away", every channel a broadcaster. */
    private fun artworkOf(entries: List<JsonObject>): SportsEventArtwork? {
        val first = entries.first()
        val title = first.string("strEvent") ?: return null
        val sides = title.split(Regex("\\s+vs\\.?\\s+", RegexOption.IGNORE_CASE), limit = 2)
        val startsAt = first.string("strTimeStamp")?.let { stamp ->
            runCatching { Instant.parse(if (stamp.endsWith("Z") || stamp.contains('+')) stamp else stamp + "Z").toEpochMilli() }.getOrNull()
        }
        return SportsEventArtwork(
            identity = sportsEventIdentity(title),
            title = title,
            poster = first.string("strEventPoster"),
            background = first.string("strEventThumb"),
            logo = first.string("strEventBadge"),
            fixture = SportsFixture(
                homeTeam = sides.getOrNull(0)?.trim()?.takeIf { sides.size == 2 },
                awayTeam = sides.getOrNull(1)?.trim(),
                competition = first.string("strLeague"),
                startsAt = startsAt,
                broadcasters = entries.mapNotNull { e -> e.string("strChannel")?.let { SportsBroadcaster(it, e.string("strCountry")) } }
                    .distinct(),
            ),
        )
    }

    private fun JsonObject.string(key: String): String? =
        get(key)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }

    private companion object {
        const val CACHE_MS = 30 * 60 * 1000L
    }
}
