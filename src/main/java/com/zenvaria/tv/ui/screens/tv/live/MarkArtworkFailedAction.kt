/*
 * Records an event's artwork failure by replacing the shared set with a copy that includes the
 * event's id.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

internal class MarkArtworkFailedAction(
    private val event: SportsGuideEvent,
    private val failedArtwork: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        failedArtwork.value = failedArtwork.value + event.id
    }
}
