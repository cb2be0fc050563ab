package com.zenvaria.tv.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SportsEventsTest {
    @Test
    fun sameFixtureGivesSameIdentity() {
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
        val listed = event(poster = "p.jpg", startsAt = 1_000L, live = true)
        val relisted = event(poster = null, startsAt = null, live = false, description = "Final")
        val merged = mergeSportsAddonEvent(listed, relisted)!!
        assertEquals("p.jpg", merged.poster)
        assertEquals(1_000L, merged.startsAt)
        assertEquals("Final", merged.description)
        assertTrue(merged.live)
        assertNull(mergeSportsAddonEvent(listed, relisted.copy(key = "other")))
    }

    private fun event(poster: String?, startsAt: Long?, live: Boolean, description: String? = null) =
        SportsAddonEvent(
            key = "k", installation = "https://a.example", addonId = "a", addonName = "A", catalogId = "live",
            type = "events", eventId = "e1", title = "Arsenal v Chelsea", identity = "arsenal vs chelsea",
            description = description, poster = poster, startsAt = startsAt, live = live
        )
}
