package com.zenvaria.tv.util

private val LEADING_NUMBER = Regex("^\\d+(?:[.,]\\d+)?")

/**
 * The number a rating text starts with: "7.8", "7,8" and "7.8/10" give 7.8. Text without a
 * leading number ("N/A", blank, null) gives 0.
 */
fun parseRatingValue(rating: String?): Float {
    val number = rating?.trim()?.let { LEADING_NUMBER.find(it)?.value } ?: return 0f
    return number.replace(',', '.').toFloatOrNull() ?: 0f
}
