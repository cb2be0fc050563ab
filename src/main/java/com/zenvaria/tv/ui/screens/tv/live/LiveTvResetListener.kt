/*
 * Clears the live stream's technical stats, held in Compose state, whenever playback moves to
 * another media item or the player drops to idle, so figures from the previous stream are not left
 * showing. It writes a fresh default LiveStreamTechInfo into the caller-owned streamStats. Nothing
 * in this listener fills the stats in; it only resets them. Every other callback has an empty
 * body.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup

class LiveTvResetListener(private val streamStats: MutableState<LiveStreamTechInfo>) : Player.Listener {
    /**
     * The transition reason is ignored, so any transition, including a repeat of the same item,
     * starts the stats over from defaults.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) { streamStats.value = LiveStreamTechInfo() }
    /**
     * Only STATE_IDLE resets the stats; buffering, ready and ended keep the last values. In Media3
     * the player goes idle after a stop or a playback error, so a failed stream also clears its
     * figures.
     */
    override fun onPlaybackStateChanged(playbackState: Int) { if (playbackState == Player.STATE_IDLE) streamStats.value = LiveStreamTechInfo() }
    /**
     * Errors are not handled here directly; the idle state that follows an error clears the stats
     * through onPlaybackStateChanged.
     */
    override fun onPlayerError(error: PlaybackException) {}
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {}
    override fun onCues(cues: List<Cue>) {}
    override fun onCues(cueGroup: CueGroup) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    /**
     * Track changes do not reset the stats, so switching audio or subtitles within one stream
     * keeps the current figures.
     */
    override fun onTracksChanged(tracks: Tracks) {}
    override fun onIsLoadingChanged(isLoading: Boolean) {}
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onPlayerErrorChanged(error: PlaybackException?) {}
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onRenderedFirstFrame() {}
    override fun onVideoSizeChanged(videoSize: VideoSize) {}
    override fun onSurfaceSizeChanged(width: Int, height: Int) {}
    override fun onTrackSelectionParametersChanged(trackSelectionParameters: TrackSelectionParameters) {}
    override fun onMetadata(metadata: Metadata) {}
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onAudioSessionIdChanged(audioSessionId: Int) {}
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}
    override fun onVolumeChanged(volume: Float) {}
    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
    /**
     * onEvents is empty, so resets happen only through the transition and idle callbacks at the
     * top of the class.
     */
    override fun onEvents(player: Player, events: Player.Events) {}
    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}
    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}
    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}
}
