/*
 * Builds a DisposableEffect body that registers a row's LazyListState under its row id. It removes
 * the entry on dispose, so the map holds only composed rows.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

private fun rowStateEffect(
    rowStates: MutableMap<String, LazyListState>,
    row: SportsGuideRow,
    rowState: LazyListState
): DisposableEffectScope.() -> DisposableEffectResult = {
    rowStates[row.id] = rowState
    onDispose { rowStates.remove(row.id) }
}
