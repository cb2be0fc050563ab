/*
 * Turns Media3 player callbacks into the screen's buffering flag and diagnostic, and on an error
 * picks one recovery path in a fixed order. Errors are ignored unless playback is in the
 * foreground, sports playback is not hiding it, and a URL has been prepared. The order is:
 * re-prepare as HLS when the stream turned out to be HLS, seek to the live edge on a
 * behind-live-window error, restart a stuck stream, then schedule a counted retry or show a
 * failure. The re-preparing paths hand the shared Compose state holders to prepareStream with
 * resetRetryCount false, so playerRetryCount keeps counting across attempts, while retryJob and
 * pendingPlaybackRetry hold the single pending retry.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.network.iptvProviderCooldownMs
import com.zenvaria.tv.network.isIptvProviderRequestPaused
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Player.Listener for live TV playback (the error-recovery one; [LiveTvPlayerListener] keeps the
 * track choices). It mirrors player state into the screen's buffering flag and diagnostic, and
 * recovers from playback errors by re-preparing the stream.
 */
class LiveTvPlaybackRecoveryListener(
    private val playerIsBuffering: MutableState<Boolean>,
    private val playbackDiagnostic: MutableState<PlaybackDiagnostic?>,
    private val exoPlayer: ExoPlayer,
    private val retryJob: Ref.ObjectRef<kotlinx.coroutines.Job?>,
    private val viewModel: TvViewModel,
    private val currentStreamUrl: String?,
    private val catchupUrlAnchorOffsetMs: Long,
    private val playingChannel: EnrichedChannel?,
    private val liveWindowRecovery: LiveWindowRecovery,
    private val stallRecovery: LiveWindowRecovery,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val playbackForeground: MutableState<Boolean>,
    private val sportsHiddenPlayback: State<Boolean>,
    private val lastPreparedStreamUrl: MutableState<String?>,
    private val lastPreparedIsHls: MutableState<Boolean>,
    private val playingChannelId: MutableState<String?>,
    private val lastPreparedHeaders: MutableState<Map<String, String>?>,
    private val playingCatchupProgram: MutableState<IptvProgram?>,
    private val playerPositionMs: MutableLongState,
    private val baseRequestHeaders: Map<String, String>,
    private val iptvHttpClient: OkHttpClient,
    private val lastPreparedCatchupOffsetMs: MutableLongState,
    private val lastPreparedMimeType: MutableState<String?>,
    private val playerRetryCount: MutableIntState,
    private val catchupPlaybackOffsetMs: MutableLongState,
    private val pendingPlaybackRetry: MutableState<kotlinx.coroutines.Job?>
) : Player.Listener {
    // Reaching READY clears a leftover failure diagnostic, so a stream that recovers stops showing
    // the error.
    override fun onPlaybackStateChanged(playbackState: Int) {
        playerIsBuffering.value = playbackState == Player.STATE_BUFFERING
        if (playbackState == Player.STATE_READY) { playbackDiagnostic.value = null; playerIsBuffering.value = false }
    }

    // Buffering shows while in STATE_BUFFERING or while loading without playing; it is cleared
    // only in READY, so in IDLE or ENDED the flag keeps its last value.
    override fun onIsLoadingChanged(isLoading: Boolean) {
        if (exoPlayer.playbackState == Player.STATE_BUFFERING || (isLoading && !exoPlayer.isPlaying)) {
            playerIsBuffering.value = true
        } else if (exoPlayer.playbackState == Player.STATE_READY) {
            playerIsBuffering.value = false
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Cleared first so a failed stream does not keep the spinner up; the live-window path
        // below sets it again.
        playerIsBuffering.value = false
        if (
            playbackForeground.value &&
            !sportsHiddenPlayback.value
        ) {
            // Without a prepared URL there is nothing to re-prepare, so no recovery is tried and
            // no diagnostic is shown.
            val streamUrl = lastPreparedStreamUrl.value ?: return
            // Acts only when the HLS detection is for the URL just prepared, that URL was not
            // prepared as HLS, and the player still holds the current channel's item, so an error
            // left over from another channel does not trigger a re-prepare.
            if (
                error.iptvHlsFormatDetected()?.sourceUrl == streamUrl &&
                !lastPreparedIsHls.value &&
                exoPlayer.currentMediaItem?.mediaId == (playingChannelId.value ?: "")
            ) {
                retryJob.element?.cancel()
                // Records the HLS finding under the channel's original URL, falling back to the
                // prepared URL when there is none.
                viewModel.rememberPlaybackHls(
                    originalUrl = currentStreamUrl ?: streamUrl,
                    headers = lastPreparedHeaders.value,
                    preparedUrl = streamUrl
                )
                // The screen state shared with the stream preparation comes first
                prepareStream(
                    baseRequestHeaders,
                    exoPlayer,
                    catchupUrlAnchorOffsetMs,
                    iptvHttpClient,
                    context,
                    playingChannel,
                    playbackForeground,
                    sportsHiddenPlayback,
                    lastPreparedStreamUrl,
                    playingChannelId,
                    lastPreparedIsHls,
                    lastPreparedHeaders,
                    playingCatchupProgram,
                    lastPreparedCatchupOffsetMs,
                    playerIsBuffering,
                    lastPreparedMimeType,
                    playerRetryCount,
                    playbackDiagnostic,
                    catchupPlaybackOffsetMs,
                    streamUrl = streamUrl,
                    isHls = true,
                    headers = lastPreparedHeaders.value,
                    playbackPositionMs = if (playingCatchupProgram.value != null) {
                        (playerPositionMs.longValue - catchupUrlAnchorOffsetMs).coerceAtLeast(0L)
                    } else {
                        // Live channels restart at the live edge; catch-up resumes at the player
                        // position minus the anchor offset, e.g. 90000 with an anchor of 30000
                        // resumes at 60000, and results below 0 become 0.
                        0L
                    },
                    drmInfo = playingChannel?.source?.drmInfo,
                    forceRecreate = true,
                    resetRetryCount = false
                )
                // Returning here keeps this switch from also counting toward the retry limit
                // below.
                return
            }

            // A behind-live-window error is recovered in place, without rebuilding the player, but
            // only when liveWindowRecovery.claim allows it; claim is told whether catch-up is
            // active.
            if (
                error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW &&
                liveWindowRecovery.claim(playingCatchupProgram.value != null)
            ) {
                // Cancels a pending retry so it cannot re-prepare over the seek.
                retryJob.element?.cancel()
                playbackDiagnostic.value = null
                playerIsBuffering.value = true
                // An error leaves the player idle, so prepare is needed after jumping to the
                // default live position before playback can resume.
                exoPlayer.seekToDefaultPosition()
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
                System.err.println("[IPTV] Recovered expired live window at default live position")
                return
            }

            // A stuck-buffering error restarts with the same URL, HLS flag, headers and MIME type,
            // limited by the separate stallRecovery claim; no position is passed.
            if (
                error.isStuckBuffering() &&
                stallRecovery.claim(playingCatchupProgram.value != null)
            ) {
                retryJob.element?.cancel()
                System.err.println("[IPTV] Live playback stalled; restarting the stream")
                prepareStream(
                    baseRequestHeaders,
                    exoPlayer,
                    catchupUrlAnchorOffsetMs,
                    iptvHttpClient,
                    context,
                    playingChannel,
                    playbackForeground,
                    sportsHiddenPlayback,
                    lastPreparedStreamUrl,
                    playingChannelId,
                    lastPreparedIsHls,
                    lastPreparedHeaders,
                    playingCatchupProgram,
                    lastPreparedCatchupOffsetMs,
                    playerIsBuffering,
                    lastPreparedMimeType,
                    playerRetryCount,
                    playbackDiagnostic,
                    catchupPlaybackOffsetMs,
                    streamUrl = streamUrl,
                    isHls = lastPreparedIsHls.value,
                    headers = lastPreparedHeaders.value,
                    drmInfo = playingChannel?.source?.drmInfo,
                    forceRecreate = true,
                    resetRetryCount = false,
                    mimeType = lastPreparedMimeType.value
                )
                return
            }

            // Fallback path: every error not handled above is counted here.
            val isHlsStream = lastPreparedIsHls.value
            val httpStatusCode = httpResponseCode(error)
            // Unsupported-container errors get one retry, all others three.
            val maxRetries = if (error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED) {
                1
            } else {
                3
            }
            // The counter is raised before the decision, so the first failure is attempt 1.
            val retryCount = playerRetryCount.intValue + 1
            playerRetryCount.intValue = retryCount

            val failedChannel = playingChannel
            val failedSource = failedChannel?.source
            val activeCatchupProgram = playingCatchupProgram.value
            val playbackCatchupProgram =
                activeCatchupProgram?.shiftedForCatchup(catchupUrlAnchorOffsetMs)
            // For catch-up, the number of candidate URLs for the program (the anchor-shifted one
            // when shiftedForCatchup returns it) bounds the retries; live playback counts 0.
            val catchupCandidateCount = if (failedSource != null && activeCatchupProgram != null) {
                viewModel.iptvRepository
                    .getCatchupUrlCandidates(failedSource, playbackCatchupProgram ?: activeCatchupProgram)
                    .size
            } else {
                0
            }
            // Catch-up allows candidates minus one, clamped to 0..2: 4 candidates give 2, 2 give
            // 1, and 1 or 0 give 0.
            val retryLimit = when {
                activeCatchupProgram != null -> {
                    (catchupCandidateCount - 1).coerceIn(0, 2)
                }
                error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> 1
                else -> maxRetries
            }
            // shouldRetryLiveTvPlayback decides from the HTTP status, attempt number, limit and
            // whether catch-up is active.
            val shouldRetryStreamSawp = shouldRetryLiveTvPlayback(
                httpStatusCode,
                retryCount,
                retryLimit,
                activeCatchupProgram != null
            )
            // A retry is scheduled only when the provider is not paused and iptvProviderCooldownMs
            // reports no cooldown for the status; a missing status is passed as 0.
            if (
                shouldRetryStreamSawp &&
                !error.isIptvProviderRequestPaused() &&
                iptvProviderCooldownMs(httpStatusCode ?: 0, null, 0L) <= 0L
            ) {
                // Headers come from the channel source when it has them, otherwise from the last
                // preparation.
                val replacementHeaders = failedSource
                    ?.requestHeaders
                    ?: lastPreparedHeaders.value
                val replacementIsHls = isHlsStream
                // Only one retry stays pending: the previous job is cancelled and the new one is
                // stored in both holders.
                retryJob.element?.cancel()
                val retry = coroutineScope.launch {
                    // Checked again inside the coroutine because foreground or sports state can
                    // change before it runs.
                    if (!playbackForeground.value || sportsHiddenPlayback.value) {
                        return@launch
                    }
                    prepareStream(
                        baseRequestHeaders,
                        exoPlayer,
                        catchupUrlAnchorOffsetMs,
                        iptvHttpClient,
                        context,
                        playingChannel,
                        playbackForeground,
                        sportsHiddenPlayback,
                        lastPreparedStreamUrl,
                        playingChannelId,
                        lastPreparedIsHls,
                        lastPreparedHeaders,
                        playingCatchupProgram,
                        lastPreparedCatchupOffsetMs,
                        playerIsBuffering,
                        lastPreparedMimeType,
                        playerRetryCount,
                        playbackDiagnostic,
                        catchupPlaybackOffsetMs,
                        streamUrl = streamUrl,
                        isHls = replacementIsHls,
                        headers = replacementHeaders,
                        playbackPositionMs = if (activeCatchupProgram != null) {
                            (playerPositionMs.longValue - catchupUrlAnchorOffsetMs).coerceAtLeast(0L)
                        } else {
                            0L
                        },
                        drmInfo = failedSource?.drmInfo,
                        forceRecreate = true,
                        resetRetryCount = false
                    )
                }
                pendingPlaybackRetry.value = retry
                retryJob.element = retry
            } else {
                // When retries are exhausted or blocked, the screen shows a failure naming the
                // error code and its classification.
                playbackDiagnostic.value = PlaybackDiagnostic(
                    title = context.getString(R.string.live_diag_playback_failed),
                    detail = "${error.errorCodeName}: ${classifyPlaybackError(error)}",
                    severity = PlaybackDiagnosticSeverity.Error
                )
                // The URL is logged through redactPlaybackUrl, and attempts reports the retry
                // limit rather than the count reached.
                System.err.println(
                    "[IPTV] Live playback failed after retries " +
                        "code=${error.errorCode} name=${error.errorCodeName} status=${httpResponseCode(error) ?: "-"} attempts=$retryLimit candidates=$catchupCandidateCount " +
                        "url=${redactPlaybackUrl(streamUrl)}"
                )
            }
        }
    }

    // Explicit no-op for track changes.
    override fun onTracksChanged(tracks: Tracks) = Unit

}
