/*
 * Maps a programme to a sport, an event identity and a competition, and caches each answer,
 * including null, by title, category and fallback sport. Titles matching nonEvent resolve to null.
 * Otherwise the sport is detected from the category and title text, and the fallback is used only
 * under the title checks.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.sportsEventIdentity

internal class SportsProgrammeResolver {
    private data class Key(
        val title: String,
        val category: String?,
        val fallback: GuideSport?,
    )

    data class Metadata(
        val sport: GuideSport,
        val identity: String,
        val competition: String?,
    )

    /**
     * The map is in access order and drops its least recently used entry once it holds more than
     * 4096.
     */
    private val cache = object : LinkedHashMap<Key, Metadata?>(512, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Key, Metadata?>?): Boolean = size > 4096
    }

    fun resolve(programme: IptvProgram, fallback: GuideSport?): Metadata? {
        val key = Key(programme.title, programme.category, fallback)
        // containsKey is used so that a cached null counts as a hit rather than a miss.
        if (cache.containsKey(key)) return cache[key]
        val value = when {
            nonEvent.matches(programme.title) -> null
            else -> {
                val context = "${programme.category.orEmpty()} ${programme.title}"
                val detectedSport = GuideSport.fromText(context)
                // The fallback applies only to matchup-like titles, or to OTHER when the title
                // carries a live-event cue.
                val resolvedSport = detectedSport ?: fallback?.takeIf {
                    eventMatchup.matches(programme.title) ||
                        (it == GuideSport.OTHER && liveEventCue.matches(programme.title))
                }
                resolvedSport?.let {
                    Metadata(
                        sport = it,
                        identity = sportsEventIdentity(programme.title),
                        competition = competition(context),
                    )
                }
            }
        }
        cache[key] = value
        return value
    }
}
