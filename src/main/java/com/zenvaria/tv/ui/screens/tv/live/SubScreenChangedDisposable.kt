/*
 * On disposal, reports false to the sub-screen callback. It reads the callback through State so
 * the latest lambda is invoked.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class SubScreenChangedDisposable(
    private val currentOnSubScreenChanged: State<(Boolean) -> Unit>
) : DisposableEffectResult {
    override fun dispose() {
        currentOnSubScreenChanged.value(false)
    }
}
