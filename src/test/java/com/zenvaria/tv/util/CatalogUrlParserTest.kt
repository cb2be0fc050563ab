/*
 * Checks that CatalogUrlParser.parse turns TMDB, Trakt and MDBList list addresses into typed
 * results with the parts each one keeps, that parseSimkl reads a Simkl list id, and that both give
 * null for anything else.
 */
package com.zenvaria.tv.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CatalogUrlParserTest {
    @Test fun readsTheListOfEachService() {
        // The slug after the number is dropped; the trailing segment gives the media type.
        assertEquals(
            ParsedCatalogUrl.Tmdb("keyword", 210024, "tv"),
            CatalogUrlParser.parse("https://www.themoviedb.org/keyword/210024-anime/tv")
        )
        // Works without a scheme, skips the language segment, and a collection comes out as a
        // movie list.
        assertEquals(
            ParsedCatalogUrl.Tmdb("collection", 10, "movie"),
            CatalogUrlParser.parse("themoviedb.org/de/collection/10-star-wars")
        )
        // No media segment gives null for the type.
        assertEquals(ParsedCatalogUrl.Tmdb("list", 8265937, null), CatalogUrlParser.parse("https://www.themoviedb.org/list/8265937"))
        // The query string is not part of the list name.
        assertEquals(ParsedCatalogUrl.Trakt("sam", "best-of"), CatalogUrlParser.parse("https://trakt.tv/users/sam/lists/best-of?sort=rank"))
        assertEquals(ParsedCatalogUrl.MdbList("sam", "top-horror"), CatalogUrlParser.parse("https://mdblist.com/lists/sam/top-horror"))
        // The list id after /list/ is taken, not the user number before it.
        assertEquals(31093L, CatalogUrlParser.parseSimkl("https://simkl.com/5104855/list/31093/my-list")?.id)
    }

    @Test fun givesNullForAddressesItDoesNotKnow() {
        assertNull(CatalogUrlParser.parse("https://example.com/list/12"))
        // A TMDB title page is not a list.
        assertNull(CatalogUrlParser.parse("https://www.themoviedb.org/movie/550"))
        assertNull(CatalogUrlParser.parseSimkl("https://trakt.tv/users/sam/lists/best-of"))
        assertNull(CatalogUrlParser.parse("not a url at all"))
    }
}
