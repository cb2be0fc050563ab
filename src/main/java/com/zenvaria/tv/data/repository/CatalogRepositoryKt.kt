/*
 * Capitalizes dash- or space-separated words, so "top-rated" becomes "Top Rated"; blank input
 * gives "Custom Catalog".
 */
package com.zenvaria.tv.data.repository

internal fun String.toDisplayTitle(): String {
    return split('-', ' ')
        .filter { it.isNotBlank() }
        .joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
        .ifBlank { "Custom Catalog" }
}
