package com.zenvaria.tv.ui.screens.player.mobile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.core.content.ContextCompat
import kotlin.math.abs
import kotlin.math.hypot

// This part holds the vertical drag gesture for adjusting player values, the volume observer
// registration and the window brightness helpers.

private enum class PlayerSwipeGestureState {
    UNCLASSIFIED,
    HORIZONTAL_REJECTED,
    VERTICAL_ACTIVE
}

private class VolumeReceiver(
    private val audioManager: AudioManager,
    private val streamType: Int,
    private val currentVolume: MutableIntState,
    private val maxVolume: State<Int?>,
    private val isVolumeBoostEnabled: State<Boolean>,
    private val volumeBoostLevel: MutableFloatState,
    private val volumeKeyPresses: MutableIntState
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "android.media.VOLUME_CHANGED_ACTION") {
            val volume = audioManager.getStreamVolume(streamType)
            // Both the broadcast and the settings observer can report the same change. This
            // comparison counts it only once.
            if (volume != currentVolume.intValue) {
                currentVolume.intValue = volume
                volumeKeyPresses.intValue += 1
                // Without a known max, the volume and press count still update, but the boost
                // level is not synced. For example, 7 of 15 gives a level of about 0.467.
                val max = maxVolume.value ?: return
                if (max > 0 && !isVolumeBoostEnabled.value) {
                    volumeBoostLevel.floatValue = volume.toFloat() / max
                }
            }
        }
    }
}

private class VolumeObserver(
    private val audioManager: AudioManager,
    private val streamType: Int,
    private val currentVolume: MutableIntState,
    private val maxVolume: State<Int?>,
    private val isVolumeBoostEnabled: State<Boolean>,
    private val volumeBoostLevel: MutableFloatState,
    private val volumeKeyPresses: MutableIntState,
    handler: Handler
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        val volume = audioManager.getStreamVolume(streamType)
        if (volume != currentVolume.intValue) {
            currentVolume.intValue = volume
            volumeKeyPresses.intValue += 1
            val max = maxVolume.value ?: return
            if (max > 0 && !isVolumeBoostEnabled.value) {
                volumeBoostLevel.floatValue = volume.toFloat() / max
            }
        }
    }
}

private fun DisposableEffectScope.registerVolumeObservers(
    context: Context,
    audioManager: AudioManager,
    streamType: Int,
    currentVolume: MutableIntState,
    maxVolume: State<Int?>,
    isVolumeBoostEnabled: State<Boolean>,
    volumeBoostLevel: MutableFloatState,
    volumeKeyPresses: MutableIntState
): DisposableEffectResult {
    val receiver = VolumeReceiver(
        audioManager = audioManager,
        streamType = streamType,
        currentVolume = currentVolume,
        maxVolume = maxVolume,
        isVolumeBoostEnabled = isVolumeBoostEnabled,
        volumeBoostLevel = volumeBoostLevel,
        volumeKeyPresses = volumeKeyPresses
    )
    val handler = Handler(Looper.getMainLooper())
    val observer = VolumeObserver(
        audioManager = audioManager,
        streamType = streamType,
        currentVolume = currentVolume,
        maxVolume = maxVolume,
        isVolumeBoostEnabled = isVolumeBoostEnabled,
        volumeBoostLevel = volumeBoostLevel,
        volumeKeyPresses = volumeKeyPresses,
        handler = handler
    )
    val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
    try {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
    } catch (_: Exception) {
        // Fall back to the plain registration if the compat call fails.
        try {
            context.registerReceiver(receiver, filter)
        } catch (_: Exception) {
        }
    }
    try {
        val settingsUri = Settings.System.getUriFor("volume_music_speaker")
            ?: Settings.System.getUriFor("volume_music")
        if (settingsUri != null) {
            context.contentResolver.registerContentObserver(settingsUri, false, observer)
        }
    } catch (_: Exception) {
    }
    // Each unregister has its own try, so a failure in one still lets the other run.
    return onDispose {
        try {
            context.unregisterReceiver(receiver)
        } catch (_: Exception) {
        }
        try {
            context.contentResolver.unregisterContentObserver(observer)
        } catch (_: Exception) {
        }
    }
}

// Tracks one pointer per gesture; once the drag is classified as vertical, maps the vertical
// distance (relative to the view height) onto the value range returned by getBounds.
private suspend fun PointerInputScope.detectPlayerVerticalAdjustmentGesture(
    thresholdPx: Float,
    sensitivity: Float = 0.95f,
    getBounds: (Float) -> ClosedFloatingPointRange<Float> = { 0f..1f },
    getInitialValue: () -> Float,
    onActivate: () -> Unit,
    onValueChange: (Float) -> Unit
) {
    awaitEachGesture {
        // requireUnconsumed = false lets the gesture start even if another handler already
        // consumed the down event.
        val down = awaitFirstDown(requireUnconsumed = false)
        val startPosition = down.position
        val initialValue = getInitialValue()
        // Bounds are fixed once per gesture from the starting value.
        val bounds = getBounds(initialValue)
        // Clamped to 1 so the division below cannot be by zero before layout.
        val height = size.height.toFloat().coerceAtLeast(1f)
        var gestureState = PlayerSwipeGestureState.UNCLASSIFIED
        var activationDy = 0f
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id }
            // Lifting or losing the tracked pointer ends the gesture without a final callback. The
            // last reported value stands.
            if (change == null || !change.pressed) {
                return@awaitEachGesture
            }
            val position = change.position
            val dx = position.x - startPosition.x
            val dy = position.y - startPosition.y
            val distance = hypot(dx, dy)
            if (gestureState == PlayerSwipeGestureState.UNCLASSIFIED && distance >= thresholdPx) {
                // Requiring a 1.2 ratio leaves diagonal drags unclassified, so later events can
                // still classify them once the motion becomes clearer.
                if (abs(dy) > abs(dx) * 1.2f) {
                    gestureState = PlayerSwipeGestureState.VERTICAL_ACTIVE
                    onActivate()
                    activationDy = dy
                } else if (abs(dx) > abs(dy) * 1.2f) {
                    // Rejection holds for the rest of this gesture, so a horizontal swipe never
                    // turns into an adjustment.
                    gestureState = PlayerSwipeGestureState.HORIZONTAL_REJECTED
                }
            }
            if (gestureState == PlayerSwipeGestureState.VERTICAL_ACTIVE) {
                // Consumed so other pointer handlers can tell this drag is taken.
                change.consume()
                // dy is measured from the point of activation, so the value does not jump by the
                // threshold distance. Upward drags raise it: a 500 px upward drag on a 1000 px
                // view with sensitivity 0.95 adds 0.475, taking 0.3 to 0.775 before clamping.
                val value = (-(dy - activationDy) / height * sensitivity + initialValue)
                    .coerceIn(bounds.start, bounds.endInclusive)
                onValueChange(value)
            }
        }
    }
}

private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current != null) {
        if (current is Activity) {
            return current
        }
        // A context that is neither an Activity nor a wrapper ends the search with null.
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}

private fun getInitialBrightness(activity: Activity?): Float {
    val windowBrightness = activity
        ?.window
        ?.attributes
        ?.screenBrightness
        ?.takeIf { it >= 0.01f && it <= 1f }
    return windowBrightness ?: 0f
}

private fun setWindowBrightness(activity: Activity?, brightness: Float) {
    val window = activity?.window ?: return
    window.attributes?.let { attributes ->
        // -1 hands brightness control back to the system.
        attributes.screenBrightness = if (brightness <= 0.005f) {
            -1f
        } else {
            brightness.coerceIn(0.01f, 1f)
        }
        window.attributes = attributes
    }
}
