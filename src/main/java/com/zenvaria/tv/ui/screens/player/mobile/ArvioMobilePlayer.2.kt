package com.zenvaria.tv.ui.screens.player.mobile

import android.app.Activity
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R

// Applies the pending seek target once, then clears the pending state and the pending target.
private fun confirmSeekAndClose(
    onSeekTo: (Long) -> Unit,
    onPendingTargetChange: ((Long?) -> Unit)?,
    seekPendingHolder: MutableState<Boolean>,
    seekTargetMsHolder: MutableLongState,
) {
    // The pending flag gates the seek, so a repeated confirm without a new pending target does
    // nothing. The seek runs before the flag is cleared and listeners hear null.
    if (isSeekPending(seekPendingHolder)) {
        // The target is read at confirm time, so the latest value written to the holder wins. The
        // holder is not reset here; a stale value is ignored only because the flag goes false.
        onSeekTo(getSeekTargetMs(seekTargetMsHolder))
        setSeekPending(seekPendingHolder, false)
        onPendingTargetChange?.invoke(null)
    }
}

/**
 * The flag is set before open() runs, so open() already sees the panel as open. The other three
 * variants behave the same.
 */
private fun openPanelOneThen(open: () -> Unit, panelOpenHolder: MutableState<Boolean>) {
    panelOpenHolder.value = true
    open()
}

private fun openPanelTwoThen(open: () -> Unit, panelOpenHolder: MutableState<Boolean>) {
    panelOpenHolder.value = true
    open()
}

private fun openPanelThreeThen(open: () -> Unit, panelOpenHolder: MutableState<Boolean>) {
    panelOpenHolder.value = true
    open()
}

private fun openPanelFourThen(open: () -> Unit, panelOpenHolder: MutableState<Boolean>) {
    panelOpenHolder.value = true
    open()
}

@Composable
private fun AnimatedVisibilityScope.unlockCircleContent(onUnlock: () -> Unit, panelOneOpenHolder: MutableState<Boolean>) {
    // indication = null removes the ripple. The interaction source is remembered, so it keeps one
    // instance across recompositions of this content.
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(CircleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onUnlockCircleClick(onUnlock = onUnlock, panelOneOpenHolder = panelOneOpenHolder) },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // No progress value is passed, so the indicator is indeterminate and keeps spinning until
        // this content leaves.
        CircularProgressIndicator(
            modifier = Modifier.size(38.dp),
            color = MobilePlayerTokens.inkPrimary,
            strokeWidth = 3.dp,
        )
    }
}

/**
 * onUnlock runs before panel one is marked open, so the callback still sees the earlier flag
 * value.
 */
private fun onUnlockCircleClick(onUnlock: () -> Unit, panelOneOpenHolder: MutableState<Boolean>) {
    onUnlock()
    setPanelFlag21(panelOneOpenHolder, true)
}

@Composable
private fun AnimatedVisibilityScope.tapToUnlockContent(
    panelTwoOpenHolder: MutableState<Boolean>,
    panelThreeOpenHolder: MutableState<Boolean>,
    panelOneOpenHolder: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .clip(MobilePlayerTokens.shapePill)
            .background(Color(0xB817181C))
            .border(1.dp, MobilePlayerTokens.panelBorder, MobilePlayerTokens.shapePill)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                    setPanelFlag24(panelTwoOpenHolder, false)
                    setPanelFlag27(panelThreeOpenHolder, false)
                    setPanelFlag21(panelOneOpenHolder, true)
                },
            )
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The content description is what accessibility services read for this icon.
        Icon(
            painter = painterResource(id = R.drawable.ic_huge_lock_open),
            contentDescription = "Unlock",
            tint = MobilePlayerTokens.inkPrimary,
            modifier = Modifier.size(26.dp),
        )
        Text(
            text = "Tap to unlock",
            color = MobilePlayerTokens.inkSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Tap and dismiss both delegate to closeAllPanels with the same seven holders, so the two paths
 * always reset the same state.
 */
private fun closeAllPanelsOnTap(
    speedOpen: MutableState<Boolean>,
    settingsOpen: MutableState<Boolean>,
    sourcesOpen: MutableState<Boolean>,
    synopsisOpen: MutableState<Boolean>,
    streamsOpen: MutableState<Boolean>,
    skipPromptVisible: MutableState<Boolean>,
    subtitleRowVisible: MutableState<Boolean>,
) {
    closeAllPanels(
        speedOpen,
        settingsOpen,
        sourcesOpen,
        synopsisOpen,
        streamsOpen,
        skipPromptVisible,
        subtitleRowVisible,
    )
}

private fun closeAllPanelsOnDismiss(
    speedOpen: MutableState<Boolean>,
    settingsOpen: MutableState<Boolean>,
    sourcesOpen: MutableState<Boolean>,
    synopsisOpen: MutableState<Boolean>,
    streamsOpen: MutableState<Boolean>,
    skipPromptVisible: MutableState<Boolean>,
    subtitleRowVisible: MutableState<Boolean>,
) {
    closeAllPanels(
        speedOpen,
        settingsOpen,
        sourcesOpen,
        synopsisOpen,
        streamsOpen,
        skipPromptVisible,
        subtitleRowVisible,
    )
}

/**
 * Returns the lambda held at the moment of reading. A later change to the holder does not affect a
 * lambda already returned.
 */
internal fun readPendingAction14(actionHolder: State<() -> Unit>): () -> Unit = actionHolder.value

internal fun readPendingAction15(actionHolder: State<() -> Unit>): () -> Unit = actionHolder.value

/**
 * Runs when the effect leaves composition or its keys change. Without it the window keeps
 * FLAG_KEEP_SCREEN_ON and the screen stays awake after the player is gone.
 */
private fun DisposableEffectScope.ActivityDisposeEffect(activity: Activity): DisposableEffectResult = onDispose {
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

private fun noOpAction2() = Unit

/**
 * Reading .value inside a composable subscribes that scope, so it recomposes when the flag
 * changes. Reads outside composition do not.
 */
internal fun isPanelFlagSet20(flag: MutableState<Boolean>): Boolean = flag.value

internal fun setPanelFlag21(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

internal fun isPanelFlagSet23(flag: MutableState<Boolean>): Boolean = flag.value

private fun setPanelFlag24(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun isPanelFlagSet26(flag: MutableState<Boolean>): Boolean = flag.value

internal fun setPanelFlag27(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

internal fun readSkipCount29(skipCount: MutableIntState): Int = skipCount.intValue

private fun noOpAction3() = Unit

internal fun setSkipCount30(skipCount: MutableIntState, value: Int) { skipCount.intValue = value }

private fun isSeekPending(seekPendingHolder: MutableState<Boolean>): Boolean = seekPendingHolder.value

private fun setSeekPending(seekPendingHolder: MutableState<Boolean>, value: Boolean) {
    seekPendingHolder.value = value
}

private fun getSeekTargetMs(seekTargetMsHolder: MutableLongState): Long = seekTargetMsHolder.longValue

private fun setSeekTargetMs(seekTargetMsHolder: MutableLongState, value: Long) {
    seekTargetMsHolder.longValue = value
}

private fun isSubtitlesOpen38(subtitlesOpenHolder: MutableState<Boolean>): Boolean = subtitlesOpenHolder.value

private fun setSubtitlesOpen39(subtitlesOpenHolder: MutableState<Boolean>, value: Boolean) {
    subtitlesOpenHolder.value = value
}

private fun noOpAction4() = Unit

private fun isAudioOpen41(audioOpenHolder: MutableState<Boolean>): Boolean = audioOpenHolder.value

private fun setAudioOpen42(audioOpenHolder: MutableState<Boolean>, value: Boolean) {
    audioOpenHolder.value = value
}

private fun isQualityOpen44(qualityOpenHolder: MutableState<Boolean>): Boolean = qualityOpenHolder.value

private fun setQualityOpen45(qualityOpenHolder: MutableState<Boolean>, value: Boolean) {
    qualityOpenHolder.value = value
}

private fun getSelectedSource47(selectedSourceHolder: MutableState<String>): String = selectedSourceHolder.value

private fun setSelectedSource48(selectedSourceHolder: MutableState<String>, value: String) {
    selectedSourceHolder.value = value
}

private fun onIndexSelected5(index: Int) = Unit

private fun isEpisodesOpen50(episodesOpenHolder: MutableState<Boolean>): Boolean = episodesOpenHolder.value

private fun setEpisodesOpen51(episodesOpenHolder: MutableState<Boolean>, value: Boolean) {
    episodesOpenHolder.value = value
}

private fun getSearchQuery53(searchQueryHolder: MutableState<String>): String = searchQueryHolder.value

private fun setSearchQuery54(searchQueryHolder: MutableState<String>, value: String) {
    searchQueryHolder.value = value
}

private fun isInfoOpen56(infoOpenHolder: MutableState<Boolean>): Boolean = infoOpenHolder.value

private fun setInfoOpen57(infoOpenHolder: MutableState<Boolean>, value: Boolean) {
    infoOpenHolder.value = value
}

private fun isCastOpen59(castOpenHolder: MutableState<Boolean>): Boolean = castOpenHolder.value

private fun onFlagChanged6(value: Boolean) = Unit

private fun setCastOpen60(castOpenHolder: MutableState<Boolean>, value: Boolean) {
    castOpenHolder.value = value
}

private fun isDebugOpen62(debugOpenHolder: MutableState<Boolean>): Boolean = debugOpenHolder.value

private fun setDebugOpen63(debugOpenHolder: MutableState<Boolean>, value: Boolean) {
    debugOpenHolder.value = value
}

/**
 * Each call marks the skip prompt visible and raises the count by one with no upper cap. Calling
 * it again while the prompt is visible still adds one.
 */
private fun showNextSkip(skipVisibleHolder: MutableState<Boolean>, skipCount: MutableIntState) {
    setPanelFlag27(skipVisibleHolder, true)
    setSkipCount30(skipCount, readSkipCount29(skipCount) + 1)
}

private fun isLockedOverlay69(lockedOverlayHolder: MutableState<Boolean>): Boolean = lockedOverlayHolder.value

private fun onFlagChanged7(value: Boolean) = Unit

private fun setLockedOverlay70(lockedOverlayHolder: MutableState<Boolean>, value: Boolean) {
    lockedOverlayHolder.value = value
}

/**
 * Plain read and write of the float holder with no clamping, so any range limits must be enforced
 * by callers.
 */
internal fun getSliderPosition72(sliderPosHolder: MutableFloatState): Float = sliderPosHolder.floatValue

internal fun setSliderPosition73(sliderPosHolder: MutableFloatState, value: Float) {
    sliderPosHolder.floatValue = value
}

private fun isHudVisible76(hudVisibleHolder: MutableState<Boolean>): Boolean = hudVisibleHolder.value

private fun setHudVisible77(hudVisibleHolder: MutableState<Boolean>, value: Boolean) {
    hudVisibleHolder.value = value
}

internal fun getPlaybackSpeed79(playbackSpeedHolder: MutableFloatState): Float = playbackSpeedHolder.floatValue
