/*
 * Tests how ContentRating picks a certification from TMDB release-date and content-rating
 * responses, by the region of a content language with a US fallback. It also tests how
 * KidsCertification turns such certifications into minimum ages, with country-specific readings.
 */
package com.zenvaria.tv.util

import com.zenvaria.tv.data.api.TmdbContentRating
import com.zenvaria.tv.data.api.TmdbContentRatingsResponse
import com.zenvaria.tv.data.api.TmdbCountryReleaseDates
import com.zenvaria.tv.data.api.TmdbReleaseDate
import com.zenvaria.tv.data.api.TmdbReleaseDatesResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ContentRatingTest {
    private fun movie(vararg countries: Pair<String, List<TmdbReleaseDate>>) =
        TmdbReleaseDatesResponse(results = countries.map { (code, dates) -> TmdbCountryReleaseDates(code, dates) })

    private fun tv(vararg ratings: Pair<String, String>) =
        TmdbContentRatingsResponse(results = ratings.map { (code, rating) -> TmdbContentRating(code, rating) })

    /**
     * US has an empty certification before PG-13, so empty entries must be skipped; DE has a
     * digital (type 4) 16 before a theatrical (type 3) 12.
     */
    private val film = movie(
        "US" to listOf(TmdbReleaseDate("", type = 3), TmdbReleaseDate("PG-13", type = 3)),
        "DE" to listOf(TmdbReleaseDate("16", type = 4), TmdbReleaseDate("12", type = 3)),
    )

    @Test fun regionComesFromTheContentLanguage() {
        assertEquals("AT", ContentRating.regionOf("de-AT"))
        // A bare language maps to a country: de to DE, en to US, ja to JP; null falls back to US.
        assertEquals("DE", ContentRating.regionOf("de"))
        assertEquals("US", ContentRating.regionOf("en"))
        assertEquals("JP", ContentRating.regionOf("ja"))
        assertEquals("US", ContentRating.regionOf(null))
    }

    @Test fun certificationOfTheRegionElseTheUs() {
        // In Germany the theatrical release wins over the digital one.
        assertEquals("12", ContentRating.forMovie(film, "de-DE"))
        // Nothing for FR, so the US certification is used.
        assertEquals("PG-13", ContentRating.forMovie(film, "fr"))
        // The GB rating is empty, so the US one is used.
        assertEquals("TV-14", ContentRating.forTv(tv("US" to "TV-14", "GB" to ""), "en-GB"))
        // Only BR is present, and the en region is US, so nothing is found.
        assertNull(ContentRating.forTv(tv("BR" to "16"), "en"))
        assertNull(ContentRating.forMovie(null, "en"))
    }

    @Test fun kidsModeReadsCertificationsAsAges() {
        assertEquals(13, KidsCertification.forMovie(film, "US"))
        // As in forMovie, the theatrical 12 is chosen over the digital 16.
        assertEquals(12, KidsCertification.forMovie(film, "DE"))
        assertEquals(7, KidsCertification.forTv(tv("US" to "TV-Y7"), "US"))
        assertEquals(0, KidsCertification.forTv(tv("GB" to "U"), "GB"))
        // forTv also reads the film rating R, as 17.
        assertEquals(17, KidsCertification.forTv(tv("US" to "R"), "US"))
        assertEquals(15, KidsCertification.forTv(tv("AU" to "MA15+"), "AU"))
        assertEquals(0, KidsCertification.forTv(tv("ES" to "A"), "ES"))
        // The same "A" means 0 in Spain and 18 in India, so ages depend on the country.
        assertEquals(18, KidsCertification.forTv(tv("IN" to "A"), "IN"))
        // An unrated certification gives null rather than an age.
        assertNull(KidsCertification.forTv(tv("US" to "NR"), "US"))
        assertNull(KidsCertification.forMovie(movie(), "US"))
    }
}
