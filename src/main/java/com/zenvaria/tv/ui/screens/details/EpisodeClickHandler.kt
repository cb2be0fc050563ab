/*
 * Calls whichever callback the State holds when clicked, so a replaced callback is used, with the
 * index fixed at construction.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.State

private class EpisodeClickHandler(
    private val currentOnEpisodeClick: State<(Int) -> Unit>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        currentOnEpisodeClick.value.invoke(index)
    }
}
