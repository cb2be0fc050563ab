/*
 * Handles volume-change broadcasts by applying the same update as VolumeObserver: read the music
 * stream volume, skip it unless it differs from the shared lastKnownStreamVolume, clear any boost
 * below maximum, then publish an indicator level and bump the trigger. Because both paths compare
 * against and write the same stored volume, a change already handled by one is skipped by the
 * other.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC

/**
 * Broadcast receiver that updates the volume indicator when a volume change
 * broadcast for the music stream (or for an unspecified stream) arrives.
 */
class VolumeReceiver(
    private val audioManager: AudioManager?,
    private val maxVolume: Int,
    private val lastKnownStreamVolume: androidx.compose.runtime.MutableIntState,
    private val currentVolumeBoostDb: androidx.compose.runtime.State<Int>,
    private val currentOnVolumeBoostChange: androidx.compose.runtime.State<(Int) -> Unit>,
    private val volumeLevel: androidx.compose.runtime.MutableFloatState,
    private val volumeIndicatorTrigger: androidx.compose.runtime.MutableIntState
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Only this system action is handled; all other intents are ignored.
        if (intent?.action != "android.media.VOLUME_CHANGED_ACTION") return
        // A missing stream-type extra yields -1, which is accepted as the music stream; any other
        // named stream is ignored.
        val streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
        if (streamType != -1 && streamType != STREAM_MUSIC) return
        val am = audioManager ?: return
        val currentVolume = am.getStreamVolume(STREAM_MUSIC)
        // While the baseline is still -1, or the volume equals it, nothing is published.
        if (lastKnownStreamVolume.intValue == -1 || currentVolume == lastKnownStreamVolume.intValue) {
            return
        }
        lastKnownStreamVolume.intValue = currentVolume
        val currentBoostDb = currentVolumeBoostDb.value
        // Dropping below maximum cancels an active boost by passing 0 to the boost callback.
        if (currentVolume < maxVolume && currentBoostDb > 0) {
            currentOnVolumeBoostChange.value(0)
        }
        val normalized = (currentVolume.toFloat() / maxVolume.toFloat()).coerceIn(0f, 1f)
        // At full volume an active boost is shown above 1 (up to 2 at 15 dB)
        volumeLevel.floatValue = if (currentBoostDb > 0 && currentVolume >= maxVolume) {
            1f + (currentBoostDb / 15f).coerceIn(0f, 1f)
        } else {
            normalized
        }
        // Bumped on every accepted change so the indicator can react even when the level repeats.
        volumeIndicatorTrigger.intValue++
    }
}
