/*
 * A no-argument callback that passes its stored selected state to dismiss.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

private class DismissAction(
            private val selected: MutableState<SportsGuideEvent?>
        ) : () -> Unit {
            override fun invoke() { dismiss(selected) }
        }
