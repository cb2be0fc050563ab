/*
 * Unregisters the broadcast receiver from the given context when the Compose effect is disposed,
 * so it stops receiving broadcasts.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.BroadcastReceiver
import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

class UnregisterReceiverResult(
    private val context: Context,
    private val receiver: BroadcastReceiver
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}
