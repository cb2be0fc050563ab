/*
 * Runs one delayed retry after a Media3 playback error. After the backoff it stops early if
 * playback is no longer in the foreground or sports playback is hidden. Otherwise it picks a
 * target: either the already-prepared URL or a URL freshly resolved by the view model. It then
 * hands that target to prepareStream together with the caller's shared Compose state. Resolution
 * failures become an error diagnostic and a log line, while coroutine cancellation is rethrown so
 * the retry ends with its scope.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.repository.IptvPlaybackTarget
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import java.util.concurrent.CancellationException

/**
 * Delayed retry executor: waits for backoff, applies playback foreground guard,
 * resolves stream URL (via catchup or prepared HLS), and calls prepareStream.
 */
internal suspend fun onPlayerErrorRetry(
    nextAttempt: Int,
    error: PlaybackException,
    catchupCandidateCount: Int,
    context: Context,
    maxRetryCount: Int,
    retryHeaders: Map<String, String>,
    retryProgram: IptvProgram?,
    catchupUrlAnchorOffsetMs: Long,
    retryChannel: IptvChannel?,
    playbackForeground: MutableState<Boolean>,
    sportsHiddenPlayback: State<Boolean>,
    preparedIsHls: Boolean,
    unsupportedContainer: Boolean,
    httpCode: Int?,
    prepared: String,
    viewModel: TvViewModel,
    retryStreamProgram: IptvProgram?,
    playbackDiagnostic: MutableState<PlaybackDiagnostic?>,
    playerPositionMs: MutableLongState,
    baseRequestHeaders: Map<String, String>,
    exoPlayer: ExoPlayer,
    iptvHttpClient: OkHttpClient,
    playingChannel: EnrichedChannel,
    lastPreparedStreamUrl: MutableState<String>,
    playingChannelId: MutableState<String>,
    lastPreparedIsHls: MutableState<Boolean>,
    lastPreparedHeaders: MutableState<Map<String, String>>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    lastPreparedCatchupOffsetMs: MutableLongState,
    playerIsBuffering: MutableState<Boolean>,
    lastPreparedMimeType: MutableState<String?>,
    playerRetryCount: MutableIntState,
    catchupPlaybackOffsetMs: MutableLongState,
) {
    // Back off one second per attempt before retrying
    delay(nextAttempt * 1000L)
    // Checked after the delay rather than before, since these flags can change during the wait;
    // when either blocks playback, nothing is prepared and no diagnostic is written.
    if (!playbackForeground.value || sportsHiddenPlayback.value) return
    // Only target selection and URL resolution sit inside runCatching; prepareStream runs in
    // onSuccess, so its exceptions are not turned into the failure diagnostic below.
    runCatching {
        val retryPreferPreparedHls = shouldReusePreparedLiveHls(
            preparedIsHls = preparedIsHls,
            hasCatchupProgram = retryProgram != null,
            unsupportedContainer = unsupportedContainer,
            httpCode = httpCode
        )
        when {
            // The prepared URL is reused and forced to HLS whenever shouldReusePreparedLiveHls
            // agrees, even before a channel is checked.
            retryPreferPreparedHls -> IptvPlaybackTarget(prepared, true)
            // Without a channel there is nothing to resolve, so the prepared URL is kept with its
            // own HLS flag.
            retryChannel == null -> IptvPlaybackTarget(prepared, preparedIsHls)
            else -> {
                // The stream program takes precedence over retryProgram when both are set.
                val retryPlayback = retryStreamProgram ?: retryProgram
                // The attempt number is forwarded only for catch-up; with retryProgram set,
                // attempt 2 passes 2, and without it every attempt passes 0.
                val retryPlaybackAttempt = if (retryProgram != null) nextAttempt else 0
                // Asks for a different URL when the container was unsupported or
                // isMissingPlaybackResource accepts the HTTP code, including a null code.
                val retryRequiresNewUrl =
                    unsupportedContainer || isMissingPlaybackResource(httpCode)
                viewModel.resolvePlayableStreamUrl(
                    retryChannel, retryPlayback, allowProxy = true,
                    playbackAttempt = retryPlaybackAttempt,
                    requiresNewUrl = retryRequiresNewUrl
                )
            }
        }
    }.onSuccess { playable ->
        val redacted = redactPlaybackUrl(playable.url)
        // The URL is redacted before logging, and the status prints "-" when the error carries no
        // HTTP code.
        System.err.println(
            "[IPTV] Retrying live playback attempt=${nextAttempt} " +
                "code=${error.errorCodeName} status=${httpResponseCode(error) ?: "-"} " +
                "candidates=$catchupCandidateCount url=$redacted"
        )
        // Warning severity marks a retry in progress, for example "Attempt 2/3 after" followed by
        // the error class.
        playbackDiagnostic.value = PlaybackDiagnostic(
            title = context.getString(R.string.live_diag_retrying_source),
            message = "Attempt $nextAttempt/$maxRetryCount after ${classifyPlaybackError(error)}",
            severity = PlaybackDiagnosticSeverity.Warning
        )
        // Catch-up resumes relative to the URL anchor: position 90000 ms with anchor 30000 ms
        // seeks to 60000 ms, position 10000 ms clamps to 0, and live retries always start at 0.
        val retrySeekMs = (retryProgram?.let {
            (playerPositionMs.longValue - catchupUrlAnchorOffsetMs).coerceAtLeast(0L)
        } ?: 0L)

        // retryHeaders replace the base headers for this request, and playWhenReady is true, so
        // playback starts as soon as the stream is ready.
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
            url = playable.url,
            isHlsOverride = playable.isHls,
            headerOverride = retryHeaders,
            false,
            seekPositionMs = retrySeekMs,
            drmInfo = retryChannel?.drmInfo,
            playWhenReady = true,
            mimeTypeOverride = playable.mimeType
        )
    }.onFailure { retryError ->
        if (retryError is CancellationException) throw retryError
        // Uses the resolver's message when it has one, otherwise the classification of the
        // original playback error.
        playbackDiagnostic.value = PlaybackDiagnostic(
            title = context.getString(
                if (retryProgram != null) {
                    // Chosen when the failed retry was for a catch-up program.
                    R.string.live_diag_catchup_unavailable
                } else {
                    R.string.live_diag_playback_failed
                }
            ),
            message = retryError.message ?: classifyPlaybackError(error),
            severity = PlaybackDiagnosticSeverity.Error
        )
        System.err.println(
            "[IPTV] Retry resolve failed catchup=${retryProgram != null} " +
                "code=${error.errorCodeName} reason=${retryError.message}"
        )
    }
}
