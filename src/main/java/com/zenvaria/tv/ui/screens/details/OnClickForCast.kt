/*
 * Calls whichever cast callback the State holds at click time, passing the index bound at
 * construction.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.State

internal class OnClickForCast(
    private val currentOnCastClick: State<((Int) -> Unit)>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        (currentOnCastClick.value).invoke(index)
    }
}
