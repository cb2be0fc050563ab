/*
 * A suspending block, run with a coroutine scope, that moves focus to the node the FocusRequester
 * is attached to, which must already be attached when it runs.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class SubtitleFocusRequestAction(private val focusRequester: FocusRequester) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        focusRequester.requestFocus()
    }
}
