/*
 * Calls the long-click callback with the season index captured at construction.
 */
package com.zenvaria.tv.ui.screens.details

internal class SeasonLongClickAction(
    private val callback: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        callback(index)
    }
}
