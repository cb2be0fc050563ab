package com.zenvaria.tv.data.model

/** A row of titles. */
data class Category(
    val id: String,
    val title: String,
    val items: List<MediaItem>
)

/**
 * Whether the row shows portrait (2:3) cards: the row's layout choice [portraitLayout], except
 * for Continue Watching, which always shows landscape cards with their progress.
 */
fun Category.isPortrait(portraitLayout: Boolean): Boolean =
    portraitLayout && id != "continue_watching"
