/*
 * Dispose result that calls the sub-page callback with false when its Compose effect is disposed,
 * such as on leaving composition.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

internal class OnSubPageChangedDisposable(
    private val currentOnSubPageChanged: State<(Boolean) -> Unit>,
) : DisposableEffectResult {
    /**
     * Reading the State at dispose time calls the most recent callback, not the one captured when
     * the effect started.
     */
    override fun dispose() { currentOnSubPageChanged.value(false) }
}
