/*
 * Tests the IPTV parsers on inline text: M3U playlists with their tags, XMLTV time strings and
 * guides, title normalisation, and the VOD title matching rule. No component is used, so each
 * expected value can be traced straight from the input strings.
 */
package com.zenvaria.tv.data.repository

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IptvParsingRulesTest {

    @Test fun m3uAttributesHeadersAndAMalformedEntry() {
        // An attribute value may itself contain a comma, as tvg-name does here. The entry name is
        // what follows the comma after the attributes.
        val playlist = IptvPlaylistParser.parse(
            """
            #EXTM3U url-tvg="http://a/epg.xml, http://b/epg.xml.gz"
            #EXTINF:-1 tvg-id="one.uk" tvg-name="One, HD" tvg-logo="http://a/1.png" group-title="News",One HD
            #EXTVLCOPT:http-user-agent=Box/2
            #KODIPROP:inputstream.adaptive.license_type=clearkey
            #KODIPROP:inputstream.adaptive.license_key=http://a/key
            http://a/1.ts
            #EXTINF:-1 tvg-id="broken" group-title="News"
            #EXTINF:-1 tvg-id="two.uk",Two
            #EXTGRP:Sport
            http://a/2.ts
            http://a/orphan.ts
            """.trimIndent()
        )
        // The url-tvg list is split on commas, with the space after each comma trimmed.
        assertEquals(listOf("http://a/epg.xml", "http://b/epg.xml.gz"), playlist.epgUrls)
        // The #EXTINF with no name and no URL before the next #EXTINF is dropped. The trailing URL
        // with no #EXTINF gives no entry.
        assertEquals(listOf("One HD", "Two"), playlist.entries.map { it.name })
        val one = playlist.entries[0]
        assertEquals("One, HD", one.attributes["tvg-name"])
        assertEquals("News", one.group)
        // #EXTVLCOPT http-user-agent becomes a User-Agent header, and the two KODIPROP lines give
        // the DRM scheme and the licence URL.
        assertEquals(mapOf("User-Agent" to "Box/2"), one.headers)
        assertEquals("clearkey" to "http://a/key", one.drmScheme to one.drmLicense)
        val two = playlist.entries[1]
        // #EXTGRP supplies the group when the #EXTINF has no group-title.
        assertEquals("Sport", two.group)
        assertEquals("http://a/2.ts", two.url)
        // Headers from the first entry do not carry over to the next one.
        assertEquals(emptyMap<String, String>(), two.headers)
    }

    @Test fun xmltvTimesTakeTheirOffset() {
        val utc1830 = 1_797_445_800_000L // 2026-12-16T18:30:00Z
        // 19:30 at +0100 and 13:30 at -05:00 are both 18:30 UTC. The offset may contain a colon,
        // and a 12-digit time with no offset is read as UTC.
        assertEquals(utc1830, XmltvParser.parseTime("20261216193000 +0100"))
        assertEquals(utc1830, XmltvParser.parseTime("20261216133000 -05:00"))
        assertEquals(utc1830, XmltvParser.parseTime("202612161830"))
        // A 13-digit string gives null, and so does month 13.
        assertNull(XmltvParser.parseTime("2026121618300"))
        assertNull(XmltvParser.parseTime("20261316183000 +0000"))
        val guide = XmltvParser.parse(
            """
            <tv><channel id="one.uk"><display-name>One</display-name></channel>
            <programme start="20261216193000 +0100" stop="20261216200000 +0100" channel="one.uk"><title>Early</title></programme>
            <programme start="soon" stop="20261216210000 +0100" channel="one.uk"><title>Broken</title></programme>
            <programme start="20261216200000 +0100" stop="20261216203000 +0100" channel="one.uk"><title>Late</title><category>News</category></programme>
            </tv>
            """.trimIndent().byteInputStream()
        )
        assertEquals(mapOf("one.uk" to listOf("One")), guide.channels)
        // A programme whose start cannot be read is skipped, and the rest of the guide is kept.
        assertEquals(listOf("Early", "Late"), guide.programmes.map { it.title })
        assertEquals(utc1830, guide.programmes[0].startUtcMillis)
        assertEquals("News", guide.programmes[1].category)
    }

    @Test fun titlesNormaliseForMatching() {
        // The language prefix, year and quality tag are removed, so both titles normalise the
        // same.
        assertEquals(
            IptvTitleNormalizer.normalize("The Quiet Orchard").trim(),
            IptvTitleNormalizer.normalize("EN| The Quiet Orchard (2019) [4K]").trim(),
        )
        // ß becomes ss and umlauts lose their dots. Season and episode marks and the resolution
        // are dropped.
        assertEquals("grossstadttraume", IptvTitleNormalizer.normalize("Großstadtträume").trim())
        assertEquals("northern lights", IptvTitleNormalizer.normalize("DE: Northern Lights S01 E02 1080p").trim())
    }

    @Test fun vodTitlesMatchByTmdbIdElseByNormalisedTitleAndYear() {
        // An equal TMDB id matches even though the titles differ.
        assertTrue(IptvRepository.vodMatches("Another Name", null, "4103", "Lamp Post Blues", null, null, 4103))
        // A different TMDB id rules out a match even when title and year are identical.
        assertFalse(IptvRepository.vodMatches("Lamp Post Blues", "2015", "9999", "Lamp Post Blues", null, 2015, 4103))
        // Spelled-out umlauts match, and a year one off is accepted. Two off is refused.
        assertTrue(IptvRepository.vodMatches("Grossstadttraeume", "2021", null, "Großstadtträume", null, 2022, null))
        assertFalse(IptvRepository.vodMatches("Grossstadttraeume", "2021", null, "Großstadtträume", null, 2023, null))
        // A year inside the provider title counts, so 2005 against 2019 fails.
        assertFalse(IptvRepository.vodMatches("The Quiet Orchard (2005)", null, null, "The Quiet Orchard", null, 2019, null))
        // The original title can match when the main title does not.
        assertTrue(IptvRepository.vodMatches("FR: Le Verger", null, null, "The Quiet Orchard", "Le Verger", 2019, null))
    }
}
