/*
 * Calls the season click callback for a fixed index, reading it from State at click time so the
 * latest callback runs.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.State

internal class SeasonClickAction(
    private val currentOnSeasonClick: State<(Int) -> Unit>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        currentOnSeasonClick.value(index)
    }
}
