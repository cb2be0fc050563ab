/*
 * Feeds a shared vertical adjustment detector a fixed 0..1 range and reads the current level from
 * brightnessLevel. Each applied value is stored in brightnessLevel, bumps the indicator trigger
 * and goes to setWindowBrightness for the activity. Dismissal hides the controls and bumps the
 * same trigger.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.app.Activity
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.ui.screens.player.PlayerUiState

/**
 * Vertical drag adjusts the window brightness, unless the player is locked,
 * a panel is open, an error is shown or the heartbeat is loading.
 */
internal suspend fun PointerInputScope.brightnessGesture(
    anyPanelOpen: Boolean,
    uiState: PlayerUiState,
    isHeartbeatLoading: Boolean,
    isLocked: MutableState<Boolean>,
    brightnessLevel: MutableFloatState,
    showControls: MutableState<Boolean>,
    brightnessIndicatorTrigger: MutableIntState,
    activity: Activity
) {
    // This function reads these values only here, on entry; once the detector starts, it does not
    // check them again.
    if (isLocked.value || anyPanelOpen || uiState.error != null || isHeartbeatLoading) return

    // The indicator trigger is a counter rather than a flag, so every update hands observers a new
    // value even when the level itself does not change.
    detectPlayerVerticalAdjustmentGesture(
        edgeWidth = 28.dp.toPx(),
        maximumFractionFromTop = 0.95f,
        valueRange = { brightnessRange() },
        currentValue = { brightnessLevel.getBrightnessLevel() },
        dismissal = {
            brightnessIndicatorTrigger.dismissBrightnessIndicator(showControls)
        },
        apply = { updated ->
            brightnessLevel.floatValue = updated
            brightnessIndicatorTrigger.value += 1
            setWindowBrightness(activity, updated)
        }
    )
}

private fun brightnessRange(): ClosedFloatingPointRange<Float> =
    0f..1f

private fun MutableFloatState.getBrightnessLevel(): Float = floatValue

private fun MutableIntState.dismissBrightnessIndicator(
    showControls: androidx.compose.runtime.MutableState<Boolean>
) {
    showControls.value = false
    value += 1
}
