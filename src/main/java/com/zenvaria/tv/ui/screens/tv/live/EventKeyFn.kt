/*
 * Builds a lazy-list item key function: the entry of eventKeys at the item's index, with the event
 * ignored.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal fun SportsGuideEventKey(eventKeys: List<String>): (Int, SportsGuideEvent) -> Any =
    { index: Int, _: SportsGuideEvent -> eventKeys[index] }
