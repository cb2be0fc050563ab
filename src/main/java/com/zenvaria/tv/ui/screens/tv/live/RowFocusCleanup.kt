package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusRequester

/**
 * Removes this channel's program-focus entries only if they are still the ones this row
 * registered. Touch mode leaves the maps untouched.
 */
class RowFocusCleanup(
    private val isTouch: Boolean,
    private val focusRequesters: MutableMap<String, List<FocusRequester>>,
    private val channel: EnrichedChannel,
    private val rowFocusRequesters: List<FocusRequester>,
    private val focusTargets: MutableMap<String, List<ProgramFocusTarget>>,
    private val rowFocusTargets: List<ProgramFocusTarget>
) : DisposableEffectResult {
    override fun dispose() {
        if (!isTouch) {
            // The identity check keeps lists that a newer row for the same channel id registered
            // after this one.
            if (focusRequesters[channel.id] === rowFocusRequesters) {
                focusRequesters.remove(channel.id)
            }
            if (focusTargets[channel.id] === rowFocusTargets) {
                focusTargets.remove(channel.id)
            }
        }
    }
}
