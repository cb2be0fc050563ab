/*
 * Shows PlayerScreen for movie 102 on a phone, then removes it, checking the activity's requested
 * orientation: sensor landscape while playing, unspecified after.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.pm.ActivityInfo
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.LocalDeviceType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A phone plays in landscape; the orientation it had comes back when the player goes. */
@RunWith(RobolectricTestRunner::class)
class PlayerOrientationTest : PlayerTestBase() {
    @Test fun aPhoneTurnsToLandscapeWhilePlayingAndBackAfter() {
        val vm = viewModel()
        // Lets the test drop PlayerScreen from the composition while the activity stays up.
        val shown = mutableStateOf(true)
        rule.setContent {
            // The device type reaches the player through a composition local, so providing PHONE
            // selects the phone behaviour.
            CompositionLocalProvider(LocalDeviceType provides DeviceType.PHONE) {
                if (shown.value) PlayerScreen(
                    PlayerScreenArgs(
                        MediaType.MOVIE, 102, null, null, null, null, null, null, "tt9000102", null,
                        null, null, null, null, false, {}, { _, _, _, _ -> }
                    ),
                    vm
                )
            }
        }
        waitPlaying(20_000) { rule.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }
        // Removing the screen disposes it, which is when the orientation must go back to
        // unspecified.
        shown.value = false
        waitPlaying(20_000) { rule.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
    }
}
