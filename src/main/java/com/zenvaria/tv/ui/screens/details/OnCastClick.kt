/*
 * Binds a fixed index to a cast callback captured at construction, called with no arguments.
 */
package com.zenvaria.tv.ui.screens.details

internal class OnCastClick(
    private val onCastClick: ((Int) -> Unit),
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onCastClick(index)
    }
}
