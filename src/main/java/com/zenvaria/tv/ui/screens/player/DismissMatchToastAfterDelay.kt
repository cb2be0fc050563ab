/*
 * Waits 6 s if remembered, else 4 s, then dismisses the view model's match toast.
 */
package com.zenvaria.tv.ui.screens.player

import kotlinx.coroutines.delay

suspend fun dismissMatchToastAfterDelay(
        remembered: Boolean, 
        viewModel: PlayerViewModel
    ) {
        val delayMs = if (remembered) 6000L else 4000L
        delay(delayMs)
        viewModel.dismissMatchToast()
    }
