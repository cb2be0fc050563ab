/*
 * Answers true for every key event exactly while exitTransition.isExiting holds, ignoring the
 * event itself.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.input.key.KeyEvent

class ExitTransitionKeyFilter(private val exitTransition: PlayerExitTransition) :
    (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        return exitTransition.isExiting
    }
}
