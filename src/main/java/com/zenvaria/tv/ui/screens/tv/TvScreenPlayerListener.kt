/*
 * Restarts playback of the current stream when the player reports an error, and keeps both player
 * views in fit mode when the video size changes. The released flag, stream URL, retry counter and
 * both views are shared Compose state read at callback time. Each callback does nothing once the
 * released flag is set, so a released player is never touched.
 */
package com.zenvaria.tv.ui.screens.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.util.ClearKeyUtil

class TvScreenPlayerListener(
    private val player: ExoPlayer,
    private val isPlayerReleased: MutableState<Boolean>,
    private val currentStreamUrl: State<String?>,
    private val playerRetryCount: MutableIntState,
    private val playingChannel: IptvChannel?,
    private val miniPlayerView: MutableState<PlayerView?>,
    private val fullPlayerView: MutableState<PlayerView?>
) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        if (isPlayerReleased.value) return
        val url = currentStreamUrl.value ?: return
        // The counter is bumped before the check, so errors one to three trigger a retry and the
        // fourth stops retrying; nothing in this class resets it.
        playerRetryCount.value++
        if (playerRetryCount.value > 3) {
            System.err.println("[IPTV] Playback failed after 3 retries: ${error.message} URL=$url")
            return
        }
        // Rebuild the media item and restart playback.
        player.clearMediaItems()
        val mediaItemBuilder = MediaItem.Builder()
            .setUri(url)
            .setLiveConfiguration(
                MediaItem.LiveConfiguration.Builder()
                    .setMinPlaybackSpeed(1.0f)
                    .setMaxPlaybackSpeed(1.0f)
                    .setTargetOffsetMs(4000L)
                    .build()
            )
        playingChannel?.drmInfo?.let { drm ->
            val schemeUuid = ClearKeyUtil.drmSchemeToUuid(drm.scheme)
            val drmConfigBuilder = MediaItem.DrmConfiguration.Builder(schemeUuid)
            // ClearKey license URLs go through ClearKeyUtil, and a null result leaves no license
            // URI set; for other schemes only the text before the first "|" is kept, so "a|b"
            // gives "a".
            if (drm.scheme == "clearkey" && !drm.licenseUrl.isNullOrBlank()) {
                val clearKeyUri = ClearKeyUtil.buildClearKeyLicenseUri(drm.licenseUrl)
                if (clearKeyUri != null) drmConfigBuilder.setLicenseUri(clearKeyUri)
            } else if (!drm.licenseUrl.isNullOrBlank()) {
                drmConfigBuilder.setLicenseUri(drm.licenseUrl.substringBefore("|"))
            }
            mediaItemBuilder.setDrmConfiguration(drmConfigBuilder.build())
        }
        player.setMediaItem(mediaItemBuilder.build())
        player.prepare()
        player.playWhenReady = true
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        if (isPlayerReleased.value) return
        // Both views are set because either one may be bound to the player.
        miniPlayerView.value?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        fullPlayerView.value?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }
}
