/*
 * Unit tests of three rules, run without a Robolectric runner: MediaRepository.sortTmdbListItems
 * ordering TMDB list items by a sort key, a chain of logo comparators, and KidsContentFilter.State
 * deciding which items a kids profile may see. Every fixture is built inline, so each expected
 * order can be traced by hand from the values given.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbImage
import com.zenvaria.tv.data.api.TmdbMediaItem
import com.zenvaria.tv.data.model.CollectionGroupKind
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The ordering and filtering rules the catalog rows rest on. */
class MediaRulesTest {
    /**
     * Item 1 is a movie from 2021 with popularity 10 and 50 votes. Item 2 is a show first aired in
     * 2019 with popularity 30 and 50 votes. Item 3 has no date, popularity 20 and 900 votes.
     */
    private val items = listOf(
        TmdbMediaItem(id = 1, title = "Bravo", releaseDate = "2021-03-01", popularity = 10.0, voteCount = 50),
        TmdbMediaItem(id = 2, name = "Alpha", firstAirDate = "2019-05-05", popularity = 30.0, voteCount = 50),
        TmdbMediaItem(id = 3, title = "Charlie", popularity = 20.0, voteCount = 900)
    )

    /**
     * Returns only the ids, in sorted order, so each assertion reads as a permutation of 1, 2, 3.
     */
    private fun sorted(sortBy: String?) = MediaRepository.sortTmdbListItems(items, sortBy).map { it.id }

    @Test
    fun sortsTmdbListsByTheirSortKey() {
        // Popularity 30, 20, 10 gives 2, 3, 1; ascending reverses it to 1, 3, 2.
        assertEquals(listOf(2, 3, 1), sorted("popularity.desc"))
        assertEquals(listOf(1, 3, 2), sorted("popularity.asc"))
        // A show's first air date stands in for its release date; no date sorts first.
        assertEquals(listOf(3, 2, 1), sorted("release_date.asc"))
        // The show's name stands in for a title here, so "Alpha" (2) sorts before "Bravo" (1) and
        // "Charlie" (3).
        assertEquals(listOf(2, 1, 3), sorted("title.asc"))
        // Equal vote counts go to the more popular title.
        assertEquals(listOf(3, 2, 1), sorted("vote_count.desc"))
        // Ascending votes put the tied 50s first, and the tie still goes to the more popular item
        // 2 (30) before item 1 (10). Item 3 with 900 votes comes last.
        assertEquals(listOf(2, 1, 3), sorted("vote_count.asc"))
        // An unknown key or no key leaves the input order unchanged.
        assertEquals(listOf(1, 2, 3), sorted("unknown.desc"))
        assertEquals(listOf(1, 2, 3), sorted(null))
    }

    @Test
    fun prefersEnglishThenBetterRatedThenWiderLogos() {
        // In the expected order, language decides first, then vote average, then width, so each
        // outer comparator only breaks the ties of the one it wraps.
        val comparator = LogoUrlWidthComparator<Any>(LogoUrlVoteAverageComparator<Any>(LogoUrlIsoComparator<Any>()))
        val logos = listOf(
            TmdbImage(filePath = "/de.png", iso6391 = "de", voteAverage = 9.0, width = 900),
            TmdbImage(filePath = "/en-narrow.png", iso6391 = "en", voteAverage = 5.0, width = 300),
            TmdbImage(filePath = "/en-wide.png", iso6391 = "en", voteAverage = 5.0, width = 500),
            TmdbImage(filePath = "/en-rated.png", iso6391 = "en", voteAverage = 6.0, width = 100)
        )
        // Worked through: "de" is last despite its 9.0 rating. Among the "en" logos, 6.0 beats
        // 5.0. The two 5.0 logos are ordered by width, 500 before 300.
        assertEquals(
            listOf("/en-rated.png", "/en-wide.png", "/en-narrow.png", "/de.png"),
            logos.sortedWith(comparator).map { it.filePath }
        )
    }

    @Test
    fun kidsProfilesSeeOnlyTitlesRatedForTheirAge() {
        val movie = MediaItem(id = 7, mediaType = MediaType.MOVIE)
        val show = MediaItem(id = 8, mediaType = MediaType.TV)
        val unknown = MediaItem(id = 9, mediaType = MediaType.MOVIE)
        val unrated = MediaItem(id = 10, mediaType = MediaType.MOVIE)
        // Ages are keyed by region, type and id. Movie 7 is 12, show 8 is 13, and movie 10 is
        // UNRATED. Movie 9 has no entry.
        val ages = mapOf(
            KidsContentFilter.key("US", MediaType.MOVIE, 7) to 12,
            KidsContentFilter.key("US", MediaType.TV, 8) to 13,
            KidsContentFilter.key("US", MediaType.MOVIE, 10) to KidsContentFilter.UNRATED
        )
        val kids = KidsContentFilter.State(KidsAgeLevel.KIDS, "US", ages)
        // At the KIDS level in the US, age 12 is allowed and age 13 is not.
        assertTrue(kids.allows(movie))
        assertFalse(kids.allows(show))
        // Fail-closed: a title without a known age or without a rating stays hidden.
        assertFalse(kids.allows(unknown))
        // isUnknown is true only when no entry exists. An UNRATED entry counts as known, though it
        // is still hidden.
        assertTrue(kids.isUnknown(unknown))
        assertFalse(kids.allows(unrated))
        assertFalse(kids.isUnknown(unrated))
        // Placeholders, collection tiles and other regions' verdicts.
        assertTrue(kids.allows(MediaItem(id = 11, isPlaceholder = true)))
        assertTrue(kids.allows(MediaItem(id = 12, collectionGroup = CollectionGroupKind.values().first())))
        // Every key is for the US, so in DE movie 7 has no entry and is hidden.
        assertFalse(KidsContentFilter.State(KidsAgeLevel.KIDS, "DE", ages).allows(movie))
        // Without a kids level everything shows.
        assertTrue(KidsContentFilter.State(null, "US", emptyMap()).allows(unknown))
    }
}
