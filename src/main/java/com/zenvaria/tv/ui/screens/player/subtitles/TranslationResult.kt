package com.zenvaria.tv.ui.screens.player.subtitles

/**
 * Outcome of a translation call.
 */
data class TranslationResult(
    val lines: List<String>,
    val success: Boolean,
    val errorMessage: String? = null
)
