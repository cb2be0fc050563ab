/*
 * Binds a fixed index to a similar-item callback captured at construction, called with no
 * arguments.
 */
package com.zenvaria.tv.ui.screens.details

internal class OnSimilarClick(
    private val onSimilarClick: ((Int) -> Unit),
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onSimilarClick(index)
    }
}
