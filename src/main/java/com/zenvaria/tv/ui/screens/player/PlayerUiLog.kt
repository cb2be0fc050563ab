package com.zenvaria.tv.ui.screens.player

import android.util.Log

/** The player's log lines; a message is built only when its level is logged. */
object PlayerUiLog {
    private const val TAG = "PlayerUi"

    /** The level of detail lines (retime tries and gates). */
    const val Verbose = Log.VERBOSE

    fun d(level: Int, message: () -> String) {
        if (Log.isLoggable(TAG, level)) Log.println(level, TAG, message())
    }

    fun i(message: () -> String) {
        Log.i(TAG, message())
    }
}
