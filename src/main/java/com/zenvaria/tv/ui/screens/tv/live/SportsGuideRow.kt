/*
 * Holds one titled guide row and its events.
 */
package com.zenvaria.tv.ui.screens.tv.live

data class SportsGuideRow(
    val id: String,
    val title: String,
    val events: List<SportsGuideEvent>,
)
