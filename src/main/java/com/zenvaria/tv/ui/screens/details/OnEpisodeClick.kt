/*
 * Binds a fixed index to an episode callback captured at construction, called with no arguments.
 */
package com.zenvaria.tv.ui.screens.details

internal class OnEpisodeClick(
    private val onEpisodeClick: ((Int) -> Unit),
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onEpisodeClick(index)
    }
}
