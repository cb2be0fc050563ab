/*
 * When the effect is disposed, asks the view model to cancel its stream prefetch.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.DisposableEffectResult

internal class StreamPrefetchDisposable(
    private val viewModel: DetailsViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.cancelStreamPrefetch()
    }
}
