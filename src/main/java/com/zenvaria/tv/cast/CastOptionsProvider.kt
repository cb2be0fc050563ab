/*
 * Supplies the Cast framework configuration. getCastOptions builds the media notification
 * settings: tapping the notification opens MainActivity, and the notification carries rewind,
 * play/pause, forward and stop-casting buttons. It wraps those in media options, then into the
 * CastOptions it returns together with the receiver application id. No extra session providers are
 * added.
 */
package com.zenvaria.tv.cast

import android.content.Context
import com.zenvaria.tv.MainActivity
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions

/**
 * Cast options provider for the Google Cast SDK.
 */
class CastOptionsProvider : OptionsProvider {

    /**
     * A new options object is built on every call; nothing is cached.
     */
    override fun getCastOptions(context: Context): CastOptions {
        // The compact view indices point into the actions list below. Index 1 is toggle playback
        // and index 3 is stop casting, so the collapsed notification shows only play/pause and
        // stop. Each rewind or forward press moves 10000 ms, which is ten seconds.
        val notificationOptions = NotificationOptions.Builder()
            .setTargetActivityClassName(MainActivity::class.java.name)
            .setActions(
                listOf(
                    MediaIntentReceiver.ACTION_REWIND,
                    MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                    MediaIntentReceiver.ACTION_FORWARD,
                    MediaIntentReceiver.ACTION_STOP_CASTING
                ),
                intArrayOf(1, 3) // compact view indices into actions
            )
            .setSkipStepMs(10000)
            .build()

        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .build()

        return CastOptions.Builder()
            .setReceiverApplicationId("CC1AD845") // Default Media Receiver
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    /**
     * Returning null leaves the Cast session provider as the only one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
