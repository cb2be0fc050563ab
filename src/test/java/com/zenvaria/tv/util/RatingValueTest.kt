/*
 * parseRatingValue takes the leading number of a rating text, trimming spaces and accepting a
 * decimal comma, and gives 0 when there is no number, an empty text or null.
 */
package com.zenvaria.tv.util

import org.junit.Assert.assertEquals
import org.junit.Test

class RatingValueTest {
    @Test fun readsTheLeadingNumberOrGivesZero() {
        assertEquals(7.8f, parseRatingValue("7.8"), 0f)
        assertEquals(7.8f, parseRatingValue(" 7,8 "), 0f)
        // Text after the number, such as /10, is ignored.
        assertEquals(6.5f, parseRatingValue("6.5/10"), 0f)
        assertEquals(0f, parseRatingValue("N/A"), 0f)
        assertEquals(0f, parseRatingValue(""), 0f)
        assertEquals(0f, parseRatingValue(null), 0f)
    }
}
