/*
 * Reacts to content-change callbacks by reading the music stream volume and, when it differs from
 * the last known value, storing it and publishing a level for the volume indicator. The same
 * update runs in VolumeReceiver against the shared lastKnownStreamVolume; while that holds -1
 * neither acts.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.database.ContentObserver
import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC
import android.os.Handler

/**
 * Content observer that updates the volume indicator when the music stream volume changes.
 */
class VolumeObserver(
    private val audioManager: AudioManager?,
    private val maxVolume: Int,
    private val lastKnownStreamVolume: androidx.compose.runtime.MutableIntState,
    private val currentVolumeBoostDb: androidx.compose.runtime.State<Int>,
    private val currentOnVolumeBoostChange: androidx.compose.runtime.State<(Int) -> Unit>,
    private val volumeLevel: androidx.compose.runtime.MutableFloatState,
    private val volumeIndicatorTrigger: androidx.compose.runtime.MutableIntState,
    handler: Handler?
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // Without an AudioManager the callback does nothing.
        audioManager?.let { am ->
            val currentVolume = am.getStreamVolume(STREAM_MUSIC)
            // -1 means no baseline has been set yet; an unchanged volume is skipped so repeated
            // callbacks don't re-fire the indicator.
            if (lastKnownStreamVolume.intValue != -1 && currentVolume != lastKnownStreamVolume.intValue) {
                lastKnownStreamVolume.intValue = currentVolume
                val currentBoostDb = currentVolumeBoostDb.value
                // A boost is cleared only once the volume drops below maximum; currentBoostDb
                // keeps the value read before this call, but the level below uses it only at full
                // volume, where no clearing happened.
                if (currentVolume < maxVolume && currentBoostDb > 0) {
                    currentOnVolumeBoostChange.value(0)
                }
                // For example, 7 of 15 gives about 0.47, and 15 of 15 with a 6 dB boost shows 1.4.
                val normalized = (currentVolume.toFloat() / maxVolume.toFloat()).coerceIn(0f, 1f)
                // At full volume an active boost is shown above 1 (up to 2 at 15 dB)
                volumeLevel.floatValue = if (currentBoostDb > 0 && currentVolume >= maxVolume) {
                    1f + (currentBoostDb / 15f).coerceIn(0f, 1f)
                } else {
                    normalized
                }
                // The counter changes on every accepted update, so the indicator can react even
                // when volumeLevel lands on its previous value.
                volumeIndicatorTrigger.intValue++
            }
        }
    }
}
