/*
 * Builds sports guide rows for events at time now, with an empty set as the third argument.
 */
package com.zenvaria.tv.ui.screens.tv.live

private fun presentationRows(
    events: List<SportsGuideEvent>,
    now: Long
): List<SportsGuideRow> = sportsPresentationRows(
    events,
    now,
    emptySet()
)
