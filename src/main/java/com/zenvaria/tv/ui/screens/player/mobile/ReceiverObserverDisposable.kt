/*
 * Returned from a DisposableEffect, it unregisters a broadcast receiver and a content observer
 * from the given context when the effect leaves composition.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.database.ContentObserver
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class ReceiverObserverDisposable(
    private val scope: DisposableEffectScope,
    private val context: Context,
    private val receiver: BroadcastReceiver,
    private val observer: ContentObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Each removal is wrapped on its own, so if unregisterReceiver throws for a receiver that
        // is not registered, the observer is still removed.
        runCatching { context.unregisterReceiver(receiver) }
        runCatching { context.contentResolver.unregisterContentObserver(observer) }
    }
}
