package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * Waits 600 ms, then returns Home to its start if [backPress] reports a hold.
 */
internal suspend fun homeBackHoldDelay(
    backPress: HomeBackPress,
    returnHomeToStart: State<() -> Unit>,
) {
    // The hold is checked against the clock after the wait, not when the press started.
    delay(600L)
    if (backPress.hold(SystemClock.elapsedRealtime())) {
        // Reads the State so the latest callback runs, not one captured at launch.
        returnHomeToStart.value()
    }
}
