package com.zenvaria.tv.ui.screens.search

/**
 * Equality compares both code and name, not code alone.
 */
data class Country(
    val code: String,
    val name: String
)
