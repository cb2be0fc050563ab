/*
 * Adapts dismiss(selected) into a no-argument callback bound to one selection state holder.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

internal class SportsGuideDismissRef(
    private val selected: MutableState<SportsGuideEvent?>
) : () -> Unit {
    override fun invoke() {
        dismiss(selected)
    }
}
