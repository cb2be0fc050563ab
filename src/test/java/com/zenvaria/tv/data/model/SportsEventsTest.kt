/*
 * Tests the sports event helpers, which do three things: reduce a fixture title to an identity
 * string, merge two listings of one event, and turn a Stremio catalog entry into an event tied to
 * its addon installation. Titles that differ only in prefixes, tags, times, separators or which
 * side comes first give the same identity. The merge is governed by the key, which is built from
 * installation, type and event id. When the keys differ, no merge happens.
 */
package com.zenvaria.tv.data.model

import com.zenvaria.tv.data.api.StremioMetaPreview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

class SportsEventsTest {
    @Test
    fun sameFixtureGivesSameIdentity() {
        // The sides are lowercased and joined with "vs", in the same order whichever side is named
        // first.
        val key = sportsEventIdentity("Arsenal v Chelsea")
        assertEquals("arsenal vs chelsea", key)
        assertEquals(key, sportsEventIdentity("LIVE: Chelsea vs. Arsenal (HD)"))
        assertEquals(key, sportsEventIdentity("Premier League: Arsenal vs Chelsea 20:00"))
        assertNotEquals(key, sportsEventIdentity("Arsenal v Spurs"))
        // A title without two sides is only cleaned.
        assertEquals("monaco grand prix", sportsEventIdentity("Monaco Grand Prix [LIVE]"))
    }

    @Test
    fun mergeKeepsKnownFieldsOfTheSameEvent() {
        // The later listing has no poster or start time and is not live. The merge keeps the
        // earlier values for those, takes the later description and stays live.
        val listed = event(poster = "p.jpg", startsAt = 1_000L, live = true)
        val relisted = event(poster = null, startsAt = null, live = false, description = "Final")
        val merged = mergeSportsAddonEvent(listed, relisted)!!
        assertEquals("p.jpg", merged.poster)
        assertEquals(1_000L, merged.startsAt)
        assertEquals("Final", merged.description)
        assertTrue(merged.live)
        // A different key means another event, so the merge returns null.
        assertNull(mergeSportsAddonEvent(listed, relisted.copy(key = "other")))
    }

    @Test
    fun catalogEntriesBecomeEventsOfTheirInstallation() {
        val addon = Addon(id = "sports", name = "Sports", url = "https://a.example/cfg/manifest.json")
        // The installation is the manifest URL minus its /manifest.json segment. sportsAddonUrl
        // appends resource, type and id, percent-encodes the space, and adds skip as a final
        // segment before .json.
        val installation = sportsAddonInstallation(addon)
        assertEquals("https://a.example/cfg", installation)
        assertEquals("https://a.example/cfg/catalog/events/up%20next/skip=100.json",
            sportsAddonUrl(addon, "catalog", "events", "up next", 100))

        val upcoming = AddonCatalog(type = "events", id = "upcoming")
        val now = Instant.parse("2026-05-01T18:00:00Z").toEpochMilli()
        val meta = StremioMetaPreview(id = "e1", type = "events", name = "Arsenal v Chelsea", released = "2026-05-01T19:00:00Z")
        // now is one hour before the release time, so startsAt is now + 3_600_000. The event is
        // live at that start but not before it.
        val event = meta.toSportsAddonEvent(addon, upcoming, now, installation)!!
        assertEquals("$installation|events|e1", event.key)
        assertEquals("arsenal vs chelsea", event.identity)
        assertEquals(now + 3_600_000L, event.startsAt)
        assertFalse(event.isLive(now))
        assertTrue(event.isLive(now + 3_600_000L))

        // Long over, unless a live catalog lists it; no id or name, no event.
        val ended = meta.copy(released = "2026-05-01T10:00:00Z")
        // This entry started eight hours before now. It is dropped from an upcoming catalog but
        // kept, and live, when the catalog id is live_now. A blank name gives null.
        assertNull(ended.toSportsAddonEvent(addon, upcoming, now, installation))
        assertTrue(ended.toSportsAddonEvent(addon, upcoming.copy(id = "live_now"), now, installation)!!.isLive(now))
        assertNull(meta.copy(name = " ").toSportsAddonEvent(addon, upcoming, now, installation))
    }

    /**
     * Builds events that differ only in the fields the merge test varies. Key and identity are
     * fixed, so any two of them merge.
     */
    private fun event(poster: String?, startsAt: Long?, live: Boolean, description: String? = null) =
        SportsAddonEvent(
            key = "k", installation = "https://a.example", addonId = "a", addonName = "A", catalogId = "live",
            type = "events", eventId = "e1", title = "Arsenal v Chelsea", identity = "arsenal vs chelsea",
            description = description, poster = poster, startsAt = startsAt, live = live
        )
}
