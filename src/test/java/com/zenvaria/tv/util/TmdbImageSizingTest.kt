/*
 * Checks that TmdbImageSizing.forSlot swaps the size segment of an image.tmdb.org address for the
 * smallest width covering a slot in pixels, or for original, and leaves other hosts and zero-width
 * slots as given. It also checks how cardArtworkKind chooses between poster and backdrop.
 */
package com.zenvaria.tv.util

import com.zenvaria.tv.util.TmdbImageSizing.Kind
import org.junit.Assert.assertEquals
import org.junit.Test

class TmdbImageSizingTest {
    private val poster = "https://image.tmdb.org/t/p/w500/abc.jpg"
    private val backdrop = "https://image.tmdb.org/t/p/original/wide.jpg"

    @Test fun picksTheSmallestSizeThatCoversTheSlot() {
        // 300×450 px portrait slot: 300 px wide is enough.
        assertEquals("https://image.tmdb.org/t/p/w342/abc.jpg", TmdbImageSizing.forSlot(poster, 300, 450, Kind.POSTER))
        // 560×315 px wide slot.
        assertEquals("https://image.tmdb.org/t/p/w780/wide.jpg", TmdbImageSizing.forSlot(backdrop, 560, 315, Kind.BACKDROP))
        // A tall slot needs the width that covers its height at 16:9: 400 px high → 712 px.
        assertEquals("https://image.tmdb.org/t/p/w780/wide.jpg", TmdbImageSizing.forSlot(backdrop, 200, 400, Kind.BACKDROP))
        // Past the largest width: original.
        assertEquals("https://image.tmdb.org/t/p/original/wide.jpg", TmdbImageSizing.forSlot(backdrop, 1920, 1080, Kind.BACKDROP))
    }

    @Test fun leavesOtherAddressesAndEmptySlotsAlone() {
        assertEquals("http://iptv.local/logo.png", TmdbImageSizing.forSlot("http://iptv.local/logo.png", 300, 200, Kind.POSTER))
        // A zero width leaves the address unchanged.
        assertEquals(poster, TmdbImageSizing.forSlot(poster, 0, 450, Kind.POSTER))
    }

    @Test fun cardArtworkIsWideInWideSlotsOrWhenItIsTheBackdrop() {
        // preferWide gives a backdrop even when a poster is shown; without it, only artwork equal
        // to the backdrop counts as wide.
        assertEquals(Kind.BACKDROP, TmdbImageSizing.cardArtworkKind(poster, backdrop, preferWide = true))
        assertEquals(Kind.BACKDROP, TmdbImageSizing.cardArtworkKind(backdrop, backdrop, preferWide = false))
        assertEquals(Kind.POSTER, TmdbImageSizing.cardArtworkKind(poster, backdrop, preferWide = false))
    }
}
