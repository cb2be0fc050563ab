package com.zenvaria.tv.data.model

import com.zenvaria.tv.data.api.StremioMetaPreview
import java.net.URLEncoder
import java.text.Normalizer
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/** How long after its start an event counts as live when the addon gives no end. */
private const val EVENT_LIVE_WINDOW_MS = 3 * 60 * 60 * 1000L

/** A sports event listed by an addon catalog; [key] is unique per addon installation. */
data class SportsAddonEvent(
    val key: String,
    val installation: String,
    val addonId: String,
    val addonName: String,
    val catalogId: String,
    val type: String,
    val eventId: String,
    val title: String,
    val identity: String,
    val description: String? = null,
    val poster: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val startsAt: Long? = null,
    val live: Boolean = false
) {
    /** Flagged live by the addon, or started less than the live window before [nowMillis]. */
    fun isLive(nowMillis: Long): Boolean =
        live || (startsAt != null && nowMillis >= startsAt && nowMillis - startsAt < EVENT_LIVE_WINDOW_MS)
}

/** A channel that shows a fixture. */
data class SportsBroadcaster(
    val name: String,
    val country: String? = null
)

/** Teams, competition, start and broadcasters of a fixture. */
data class SportsFixture(
    val homeTeam: String? = null,
    val awayTeam: String? = null,
    val competition: String? = null,
    val startsAt: Long? = null,
    val broadcasters: List<SportsBroadcaster> = emptyList()
)

/** Artwork of a sports event, matched to guide entries by [identity] (see [sportsEventIdentity]). */
data class SportsEventArtwork(
    val identity: String,
    val title: String,
    val poster: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val fixture: SportsFixture? = null
)

object SportsAddonCapabilities {
    /**
     * Live playback, or an addon's own item that is a sports event: one from an addon with sports
     * event catalogs, or one whose title names a fixture. Such items are not scrobbled.
     */
    fun isLiveStreamOrSportsItem(
        mediaType: MediaType,
        mediaId: Int,
        addonId: String?,
        itemTitle: String,
        isCurrentLiveStreamPlayback: Boolean,
        installedAddons: List<Addon>,
        isAddonNativeContentId: Boolean
    ): Boolean {
        if (isCurrentLiveStreamPlayback) return true
        if (!isAddonNativeContentId) return false
        val addon = addonId?.let { id -> installedAddons.firstOrNull { it.id == id } }
        if (addon != null && sportsEventCatalogs(addon).isNotEmpty()) return true
        return sportsEventIdentity(itemTitle).contains(VERSUS_JOIN)
    }
}

private val SPORTS_CATALOG = Regex("sports?|events?|(?<![a-z])live(?![a-z])", RegexOption.IGNORE_CASE)

/** Catalogs of [addon] that list sports events and can be read without a required extra. */
fun sportsEventCatalogs(addon: Addon): List<AddonCatalog> =
    addon.catalogs.filter { catalog ->
        catalog.extra.orEmpty().none { it.isRequired && it.name != "skip" } &&
            (SPORTS_CATALOG.containsMatchIn(catalog.type) ||
                SPORTS_CATALOG.containsMatchIn(catalog.id) ||
                SPORTS_CATALOG.containsMatchIn(catalog.name.orEmpty()))
    }

/** The addon's address without "/manifest.json"; null when it has none. */
private fun addonBaseUrl(addon: Addon): String? {
    val url = addon.url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val http = if (url.startsWith("stremio://")) "https://" + url.removePrefix("stremio://") else url
    return http.substringBefore('?').removeSuffix("/manifest.json").trimEnd('/')
}

/**
 * Identifies one installation of an addon: its address (which holds its configuration), or its
 * id when it has no address. The same addon installed with two configurations counts twice.
 */
fun sportsAddonInstallation(addon: Addon): String = addonBaseUrl(addon) ?: "id:${addon.id}"

private fun encodePathPart(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

/**
 * Address of an addon resource: `BASE/resource/type/id.json`, with `/skip=N` before `.json` for a
 * positive [skip]. Null when the addon has no address.
 */
fun sportsAddonUrl(addon: Addon, resource: String, type: String, id: String, skip: Int? = null): String? {
    val base = addonBaseUrl(addon) ?: return null
    val extra = if (skip != null && skip > 0) "/skip=$skip" else ""
    return "$base/$resource/${encodePathPart(type)}/${encodePathPart(id)}$extra.json"
}

/**
 * Merges two listings of the same event (same [SportsAddonEvent.key]); null when they are
 * different events. Fields of [newer] win where set, and the event is live if either says so.
 */
fun mergeSportsAddonEvent(older: SportsAddonEvent, newer: SportsAddonEvent): SportsAddonEvent? {
    if (older.key != newer.key) return null
    return newer.copy(
        title = newer.title.ifBlank { older.title },
        identity = newer.identity.ifBlank { older.identity },
        description = newer.description ?: older.description,
        poster = newer.poster ?: older.poster,
        background = newer.background ?: older.background,
        logo = newer.logo ?: older.logo,
        startsAt = newer.startsAt ?: older.startsAt,
        live = older.live || newer.live
    )
}

private const val VERSUS_JOIN = " vs "
private val DIACRITICS = Regex("\\p{Mn}+")
private val BRACKETED = Regex("\\([^)]*\\)|\\[[^]]*]")
private val LIVE_TAG = Regex("(?<![a-z])live(?![a-z])", RegexOption.IGNORE_CASE)
private val CLOCK_TIME = Regex("\\b\\d{1,2}[:.]\\d{2}\\s*(?:am|pm)?\\b", RegexOption.IGNORE_CASE)
private val VERSUS = Regex("\\s+(?:vs\\.?|v\\.?|x|@|-|–)\\s+", RegexOption.IGNORE_CASE)
private val NON_WORD = Regex("[^\\p{L}\\p{N}]+")

private fun squash(text: String): String = text.replace(NON_WORD, " ").trim()

/**
 * A key that is equal for titles of the same fixture as guides and addons write them: case,
 * accents, "live" tags, clock times, bracketed notes and a competition prefix ("League: ...") are
 * dropped, and the two sides of "A v B" are sorted, so "Arsenal v Chelsea" and
 * "LIVE: Chelsea vs. Arsenal (HD)" give the same key. Titles without two sides are only cleaned.
 */
fun sportsEventIdentity(title: String): String {
    val cleaned = Normalizer.normalize(title, Normalizer.Form.NFD)
        .replace(DIACRITICS, "")
        .lowercase()
        .replace(BRACKETED, " ")
        .replace(CLOCK_TIME, " ")
        .replace(LIVE_TAG, " ")
    val fixture = cleaned.substringAfterLast(':').takeIf { VERSUS.containsMatchIn(it) } ?: cleaned
    val sides = fixture.split(VERSUS, limit = 2).map(::squash)
    if (sides.size == 2 && sides.all { it.isNotEmpty() }) return sides.sorted().joinToString(VERSUS_JOIN)
    return squash(cleaned)
}

/** Epoch milliseconds of an ISO date or date-time (UTC when it names no offset); null if unreadable. */
private fun parseEventTime(text: String): Long? {
    val value = text.trim()
    return runCatching { Instant.parse(value).toEpochMilli() }
        .recoverCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }
        .recoverCatching { LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli() }
        .recoverCatching { LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }
        .getOrNull()
}

/**
 * The event an addon catalog entry lists; null for an entry without id or name, or for one that
 * started at least the live window before [now] and is not marked live. An entry is live when its
 * catalog, name or release info says "live"; it starts at its `released` time.
 */
fun StremioMetaPreview.toSportsAddonEvent(
    addon: Addon,
    catalog: AddonCatalog,
    now: Long,
    installation: String
): SportsAddonEvent? {
    val eventId = id?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val title = name?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val eventType = type?.trim()?.takeIf { it.isNotEmpty() } ?: catalog.type
    val startsAt = released?.let(::parseEventTime)
    val live = listOf(catalog.id, catalog.name.orEmpty(), title, releaseInfo.orEmpty()).any { LIVE_TAG.containsMatchIn(it) }
    if (!live && startsAt != null && now - startsAt >= EVENT_LIVE_WINDOW_MS) return null
    return SportsAddonEvent(
        key = "$installation|$eventType|$eventId",
        installation = installation,
        addonId = addon.id,
        addonName = addon.name,
        catalogId = catalog.id,
        type = eventType,
        eventId = eventId,
        title = title,
        identity = sportsEventIdentity(title),
        description = description,
        poster = poster,
        background = background,
        logo = logo,
        startsAt = startsAt,
        live = live
    )
}
