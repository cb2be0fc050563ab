package com.zenvaria.tv.util

import com.zenvaria.tv.data.api.TmdbContentRatingsResponse
import com.zenvaria.tv.data.api.TmdbReleaseDatesResponse

/** The age rating a title shows, in the country that goes with the content language. */
object ContentRating {
    private const val DEFAULT_REGION = "US"

    // Languages whose usual country code is not the language code in capitals.
    private val LANGUAGE_REGIONS = mapOf(
        "en" to "US", "ja" to "JP", "ko" to "KR", "zh" to "CN", "sv" to "SE", "da" to "DK",
        "cs" to "CZ", "el" to "GR", "he" to "IL", "hi" to "IN", "nb" to "NO", "nn" to "NO",
        "uk" to "UA", "vi" to "VN", "ar" to "SA", "fa" to "IR", "sr" to "RS", "sl" to "SI",
        "et" to "EE", "ka" to "GE", "ms" to "MY", "ta" to "IN", "te" to "IN", "bn" to "BD",
    )

    // Theatrical releases first, then limited, premiere, digital, physical and TV.
    private val RELEASE_TYPE_ORDER = listOf(3, 2, 1, 4, 5, 6)

    /** "de-AT" → "AT", "de" → "DE", "en" → "US"; no language gives "US". */
    fun regionOf(language: String?): String {
        val parts = language?.trim()?.split('-', '_')?.filter { it.isNotEmpty() }.orEmpty()
        parts.getOrNull(1)?.takeIf { it.length == 2 }?.let { return it.uppercase() }
        val lang = parts.firstOrNull()?.lowercase() ?: return DEFAULT_REGION
        return LANGUAGE_REGIONS[lang] ?: lang.takeIf { it.length == 2 }?.uppercase() ?: DEFAULT_REGION
    }

    /** The movie's certification in the language's country, else in the US; null when neither has one. */
    fun forMovie(releaseDates: TmdbReleaseDatesResponse?, language: String?): String? =
        movieCertification(releaseDates, regionOf(language))

    /** The show's rating in the language's country, else in the US; null when neither has one. */
    fun forTv(contentRatings: TmdbContentRatingsResponse?, language: String?): String? =
        tvRating(contentRatings, regionOf(language))

    internal fun movieCertification(releaseDates: TmdbReleaseDatesResponse?, region: String): String? {
        val results = releaseDates?.results ?: return null
        return regionsFor(region).firstNotNullOfOrNull { code ->
            results.firstOrNull { it.iso31661.equals(code, ignoreCase = true) }
                ?.releaseDates
                ?.filter { !it.certification.isNullOrBlank() }
                ?.minByOrNull { RELEASE_TYPE_ORDER.indexOf(it.type).let { i -> if (i < 0) Int.MAX_VALUE else i } }
                ?.certification
                ?.trim()
        }
    }

    internal fun tvRating(contentRatings: TmdbContentRatingsResponse?, region: String): String? {
        val results = contentRatings?.results ?: return null
        return regionsFor(region).firstNotNullOfOrNull { code ->
            results.firstOrNull { it.iso31661.equals(code, ignoreCase = true) && !it.rating.isNullOrBlank() }
                ?.rating
                ?.trim()
        }
    }

    private fun regionsFor(region: String): List<String> = listOf(region.uppercase(), DEFAULT_REGION).distinct()
}
