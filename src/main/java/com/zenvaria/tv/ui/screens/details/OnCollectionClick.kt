/*
 * Binds a fixed index to a collection callback captured at construction, called with no arguments.
 */
package com.zenvaria.tv.ui.screens.details

internal class OnCollectionClick(
    private val onCollectionClick: ((Int) -> Unit),
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onCollectionClick(index)
    }
}
