/*
 * Builds a DisposableEffect body that registers a card's FocusRequester under the pair of its row
 * id and event key, and removes that entry when the effect leaves composition.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusRequester

internal fun cardFocusEffect(
    row: SportsGuideRow,
    eventKeys: List<String>,
    index: Int,
    cardFocus: MutableMap<Pair<String, String>, FocusRequester>,
    requester: FocusRequester
): DisposableEffectScope.() -> DisposableEffectResult = {
    val key = row.id to eventKeys[index]
    cardFocus[key] = requester
    onDispose { cardFocus.remove(key) }
}
