package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope

/** Applies cached card logos to the home UI state. */
internal class CardLogoReplaceTask(
    private val viewModel: HomeViewModel,
    private val cachedLogos: Map<String, String>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; the suspend-receiver type lets this task be passed as a coroutine
     * block.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.replaceCardLogoState(cachedLogos)
    }
}
