/*
 * Copies every focus change into a shared boolean state that other code can read.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class FocusedStateListener(
    private val isFocused: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override operator fun invoke(fs: FocusState) { isFocused.value = fs.isFocused }
}
