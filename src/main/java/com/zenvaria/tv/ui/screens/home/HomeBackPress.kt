package com.zenvaria.tv.ui.screens.home

/**
 * One press of Back on home: [down] on its first key-down, [hold] once it was held for
 * [BACK_HOLD_TO_HOME_MS] (true once per press), [cancel] when the press is abandoned.
 */
class HomeBackPress {
    private var downAtMs = -1L
    private var held = false

    /** True for the first key-down of a press; auto-repeats return false. */
    fun down(nowMs: Long): Boolean {
        if (downAtMs >= 0L) return false
        downAtMs = nowMs
        held = false
        return true
    }

    /** True once, when the press has lasted [BACK_HOLD_TO_HOME_MS]. */
    fun hold(nowMs: Long): Boolean {
        if (downAtMs < 0L || held || nowMs - downAtMs < BACK_HOLD_TO_HOME_MS) return false
        held = true
        return true
    }

    fun cancel() {
        downAtMs = -1L
        held = true
    }

    /** Ends the press: true for a short press (not held, not cancelled). */
    internal fun release(): Boolean {
        val shortPress = downAtMs >= 0L && !held
        downAtMs = -1L
        held = false
        return shortPress
    }
}
