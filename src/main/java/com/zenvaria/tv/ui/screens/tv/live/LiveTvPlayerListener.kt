/*
 * Keeps the ExoPlayer's live audio and subtitle tracks in line with per-channel choices held in
 * Compose state. On each tracks update it first publishes the tracks to liveTracks. Then, for the
 * channel in latestPlayingChannelId, it compares the selected audio and subtitle option keys with
 * the saved ones and re-applies any that differ. On a media item transition it resets subtitles to
 * subtitleDefault and audio to preferredAudioLanguage, for each kind that has no saved choice for
 * the current channel. The caller owns the maps and states; this class only reads them, except for
 * liveTracks, which it writes.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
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
import androidx.media3.exoplayer.ExoPlayer

/**
 * The constructor keeps the caller's state objects themselves, so any choice the UI puts in the
 * maps is seen on the next callback without rebuilding the listener.
 */
class LiveTvPlayerListener(
    private val exoPlayer: ExoPlayer,
    private val latestPlayingChannelId: State<String?>,
    private val liveSubtitleChoices: SnapshotStateMap<String, String>,
    private val subtitleDefault: MutableState<LiveSubtitleDefault>,
    private val liveAudioChoices: SnapshotStateMap<String, String>,
    private val preferredAudioLanguage: MutableState<String>,
    private val liveTracks: MutableState<Tracks>
) : Player.Listener {
    override fun onTracksChanged(tracks: Tracks) {
        // This write comes first and happens every time, so a UI reading liveTracks gets the new
        // tracks even when no channel is playing or no choice is saved.
        liveTracks.value = tracks
        // Re-apply the saved audio and subtitle choices when the selected track differs from them.
        latestPlayingChannelId.value?.let { channelId ->
            liveAudioChoices[channelId]?.let { savedAudioKey ->
                val selected = tracks.liveAudioOptions().firstOrNull { it.selected }?.key
                // If no audio option is selected, selected is null and differs from any saved key,
                // so the choice is applied. When selection already matches, no call is made. If
                // applying leads to a further tracks update, that update finds the saved key
                // selected and stops instead of applying again.
                if (selected != savedAudioKey) exoPlayer.applyLiveAudioChoice(savedAudioKey)
            }
            // Subtitles are checked after audio by the same rule, but only when this channel has a
            // saved subtitle key; otherwise the player's current selection is left alone.
            liveSubtitleChoices[channelId]?.let { savedKey ->
                val selected = tracks.liveSubtitleOptions("").firstOrNull { it.selected }?.key
                if (selected != savedKey) exoPlayer.applyLiveSubtitleChoice(savedKey)
                return
            }
        }
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // The channel id is read at transition time, and a null id counts as having no saved
        // choice, so both kinds are reset. For example, a channel with a saved audio key but no
        // subtitle key gets subtitles reset to subtitleDefault. Its audio is left for
        // onTracksChanged to re-apply.
        if (latestPlayingChannelId.value?.let { liveSubtitleChoices[it] } == null) {
            exoPlayer.resetLiveSubtitleChoice(subtitleDefault.value)
        }
        if (latestPlayingChannelId.value?.let { liveAudioChoices[it] } == null) {
            exoPlayer.resetLiveAudioChoice(preferredAudioLanguage.value)
        }
    }

    /**
     * From here on, every override has an empty body, so only track and media-item events drive
     * this listener.
     */
    override fun onPlayerError(error: PlaybackException) {}
    override fun onPlaybackStateChanged(playbackState: Int) {}
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {}
    override fun onCues(cues: List<Cue>) {}
    override fun onCues(cueGroup: CueGroup) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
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
    override fun onMetadata(metadata: Metadata) {}
    override fun onAudioSessionIdChanged(audioSessionId: Int) {}
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}
    override fun onVolumeChanged(volume: Float) {}
    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
    /**
     * onEvents is empty as well, so the individual callbacks above are the only places where this
     * listener reacts.
     */
    override fun onEvents(player: Player, events: Player.Events) {}
    override fun onTrackSelectionParametersChanged(trackSelectionParameters: TrackSelectionParameters) {}
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}
    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}
    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}
}
