package com.zenvaria.tv.ui.focus

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewResponder
import androidx.compose.foundation.relocation.bringIntoViewResponder
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.Key

/** Shortest time between two accepted auto-repeats of a held D-pad key. */
private const val DPAD_REPEAT_INTERVAL_MS = 90L

/**
 * Throttles held D-pad keys: the first press of a key always passes; auto-repeats of the same key
 * pass at most once per [DPAD_REPEAT_INTERVAL_MS]. A release calls [reset].
 */
class ArvioDpadRepeatGate {
    private var lastKeyCode = -1
    private var lastAcceptedMs = 0L

    fun shouldSkip(keyCode: Int, repeatCount: Int, nowMs: Long): Boolean {
        if (repeatCount == 0 || keyCode != lastKeyCode) {
            lastKeyCode = keyCode
            lastAcceptedMs = nowMs
            return false
        }
        if (nowMs - lastAcceptedMs < DPAD_REPEAT_INTERVAL_MS) return true
        lastAcceptedMs = nowMs
        return false
    }

    fun reset() {
        lastKeyCode = -1
        lastAcceptedMs = 0L
    }
}

/** The four D-pad directions. */
fun isArvioDpadNavigationKey(key: Key): Boolean =
    key == Key.DirectionUp || key == Key.DirectionDown || key == Key.DirectionLeft || key == Key.DirectionRight

/** In a right-to-left layout Left and Right swap, so they match what the user sees. */
fun mirrorHorizontalForRtl(key: Key, isRtl: Boolean): Key = when {
    !isRtl -> key
    key == Key.DirectionLeft -> Key.DirectionRight
    key == Key.DirectionRight -> Key.DirectionLeft
    else -> key
}

@JvmName("mirrorKeyHorizontalForRtl")
fun Key.mirrorHorizontalForRtl(isRtl: Boolean): Key = mirrorHorizontalForRtl(this, isRtl)

/**
 * Marks a row whose scrolling is done by hand: a focused child asks its own row to bring it into
 * view, but outer scrolling containers are only asked for the row's origin, so they do not jump
 * to the child.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.arvioManualBringIntoViewBoundary(): Modifier = bringIntoViewResponder(ManualBoundaryResponder)

@OptIn(ExperimentalFoundationApi::class)
private object ManualBoundaryResponder : BringIntoViewResponder {
    override fun calculateRectForParent(localRect: Rect): Rect = Rect.Zero

    override suspend fun bringChildIntoView(localRect: () -> Rect?) = Unit
}
