/*
 * Suspends until subtitle preload is complete; if it is already complete, it returns at once, so
 * the result is always true.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

suspend fun awaitSubtitlePreload(latestUiState: State<PlayerUiState>): Boolean {
    return snapshotFlow { latestUiState.value.subtitlePreloadComplete }.first { preloadComplete ->
        preloadComplete
    }
}
