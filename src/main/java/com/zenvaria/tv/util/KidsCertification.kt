package com.zenvaria.tv.util

import com.zenvaria.tv.data.api.TmdbContentRatingsResponse
import com.zenvaria.tv.data.api.TmdbReleaseDatesResponse

/**
 * The minimum viewer age of a title's certification, for kids mode: the certification of the
 * region (else the US) read as an age. Null when there is none or it names no age ("NR").
 */
object KidsCertification {
    // Certifications without a number in them; a number ("16", "FSK 12", "PG-13", "MA15+", "TV-Y7")
    // is the age itself.
    private val LETTER_AGES = mapOf(
        "G" to 0, "U" to 0, "L" to 0, "AL" to 0, "TP" to 0, "A.L." to 0, "APTA" to 0, "ATP" to 0,
        "TV-Y" to 0, "TV-G" to 0, "C" to 0,
        "PG" to 8, "TV-PG" to 8, "UA" to 12, "M" to 15, "MA" to 15, "TV-MA" to 17,
        "R" to 17, "NC-17" to 18, "X" to 18, "A" to 18, "S" to 18,
    )
    // Where a letter means something else than the table says: Spain's "A" is for all ages.
    private val REGION_LETTER_AGES = mapOf("ES" to mapOf("A" to 0))
    private val NUMBER = Regex("\\d+")

    fun forMovie(releaseDates: TmdbReleaseDatesResponse?, region: String): Int? =
        ContentRating.movieCertification(releaseDates, region)?.let { ageOf(it, region) }

    fun forTv(contentRatings: TmdbContentRatingsResponse?, region: String): Int? =
        ContentRating.tvRating(contentRatings, region)?.let { ageOf(it, region) }

    /** "PG-13" → 13, "FSK 16" → 16, "TV-Y7" → 7, "G" → 0, "R" → 17; "NR" and unknown codes → null. */
    private fun ageOf(certification: String, region: String): Int? {
        val code = certification.trim().uppercase()
        (REGION_LETTER_AGES[region.uppercase()]?.get(code) ?: LETTER_AGES[code])?.let { return it }
        return NUMBER.find(code)?.value?.toIntOrNull()?.takeIf { it in 0..21 }
    }
}
