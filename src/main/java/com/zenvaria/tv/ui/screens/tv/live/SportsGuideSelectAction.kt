/*
 * Opens one event's detail state when its card is selected, first dropping any pending card
 * navigation.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.Job

internal class SportsGuideSelectAction(
    private val requester: FocusRequester,
    private val event: SportsGuideEvent,
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<Int, Int>?>,
    private val returnFocus: MutableState<FocusRequester?>,
    private val showScore: MutableState<Boolean>,
    private val selected: MutableState<SportsGuideEvent?>
) : () -> Unit {
    override fun invoke() {
        // Cancel the job before clearing its target, then store this card's requester for
        // returning focus, reset the score view, and set selected last.
        navigationJob.value?.cancel()
        navigationTarget.value = null
        returnFocus.value = requester
        showScore.value = false
        selected.value = event
    }
}
