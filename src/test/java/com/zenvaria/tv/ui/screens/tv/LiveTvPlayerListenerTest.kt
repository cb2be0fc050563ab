package com.zenvaria.tv.ui.screens.tv

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.ui.screens.tv.live.LiveSubtitleDefault
import com.zenvaria.tv.ui.screens.tv.live.LiveTvPlayerListener
import com.zenvaria.tv.ui.screens.tv.live.liveAudioOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Audio and subtitle picks are kept per channel: zapping to a channel without one resets, back keeps it. */
@RunWith(RobolectricTestRunner::class)
class LiveTvPlayerListenerTest {
    @Test fun aChannelsSavedPickSurvivesZappingAwayAndBack() {
        val player = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).build()
        val playing = mutableStateOf<String?>("b")
        val audio = mutableStateMapOf("a" to "0:1")
        val subtitles = mutableStateMapOf<String, String>()
        val tracks = mutableStateOf(Tracks.EMPTY)
        val listener = LiveTvPlayerListener(
            player, playing, subtitles, mutableStateOf(LiveSubtitleDefault.OFF), audio, mutableStateOf("de"), tracks,
        )

        // Channel b has no pick: the preferred language and the subtitle default apply.
        listener.onMediaItemTransition(null, 0)
        assertEquals(listOf("de"), player.trackSelectionParameters.preferredAudioLanguages)
        assertTrue(C.TRACK_TYPE_TEXT in player.trackSelectionParameters.disabledTrackTypes)

        // Back on channel a, whose pick is kept: nothing is reset before its tracks arrive.
        val before = player.trackSelectionParameters.buildUpon().setPreferredAudioLanguage("en").build()
        player.trackSelectionParameters = before
        playing.value = "a"
        listener.onMediaItemTransition(null, 0)
        assertEquals(before, player.trackSelectionParameters)

        // The new tracks are published for the picker.
        val group = Tracks.Group(
            TrackGroup(Format.Builder().setSampleMimeType("audio/mp4a-latm").setLanguage("en").build(),
                Format.Builder().setSampleMimeType("audio/mp4a-latm").setLanguage("fr").build()),
            false, intArrayOf(C.FORMAT_HANDLED, C.FORMAT_HANDLED), booleanArrayOf(true, false),
        )
        listener.onTracksChanged(Tracks(listOf(group)))
        assertEquals(listOf("0:0", "0:1"), tracks.value.liveAudioOptions().map { it.key })
        player.release()
    }
}
