/*
 * Focus-change callback that mirrors each FocusState's isFocused flag into the shared focused
 * state, which readers observe.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private class FocusChangeListener(
            private val focused: MutableState<Boolean>
        ) : (FocusState) -> Unit {
            override fun invoke(focusState: FocusState) { focused.value = focusState.isFocused }
        }
