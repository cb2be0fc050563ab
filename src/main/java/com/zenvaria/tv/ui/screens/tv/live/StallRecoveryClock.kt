/*
 * Supplies elapsed-realtime milliseconds, which keep counting through deep sleep, as a clock
 * function.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.os.SystemClock

internal object StallRecoveryClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
