/*
 * Calls whichever collection callback the State holds at click time, passing the index bound at
 * construction.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.State

internal class OnClickForCollection(
    private val currentOnCollectionClick: State<((Int) -> Unit)>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        (currentOnCollectionClick.value).invoke(index)
    }
}
