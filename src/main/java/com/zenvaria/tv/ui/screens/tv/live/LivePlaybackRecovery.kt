package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import com.zenvaria.tv.data.model.IptvDrmInfo
import com.zenvaria.tv.data.model.IptvProgram
import okhttp3.OkHttpClient

enum class PlaybackDiagnosticSeverity { Error, Warning }

/** What the live screen shows over the player when playback fails or is being retried. */
data class PlaybackDiagnostic(val title: String, val detail: String, val severity: PlaybackDiagnosticSeverity)

/**
 * Lets a recovery run at most once per [windowMs] for live and for catch-up playback apart, so a
 * stream that keeps failing the same way falls through to the counted retries.
 */
class LiveWindowRecovery(private val clock: () -> Long, private val windowMs: Long = 30_000L) {
    private val lastClaim = LongArray(2) { Long.MIN_VALUE }

    fun claim(isCatchup: Boolean): Boolean {
        val slot = if (isCatchup) 1 else 0
        val now = clock()
        if (lastClaim[slot] != Long.MIN_VALUE && now - lastClaim[slot] < windowMs) return false
        lastClaim[slot] = now
        return true
    }
}

/** The address an extractor could not read as a plain stream: it may be HLS under another name. */
data class IptvHlsFormatDetected(val sourceUrl: String)

fun PlaybackException.iptvHlsFormatDetected(): IptvHlsFormatDetected? =
    generateSequence<Throwable>(this) { it.cause }.take(16)
        .filterIsInstance<UnrecognizedInputFormatException>()
        .firstOrNull()
        ?.let { IptvHlsFormatDetected(it.uri.toString()) }

/** Playback that stopped on a timeout rather than on an answer. */
fun PlaybackException.isStuckBuffering(): Boolean =
    errorCode == PlaybackException.ERROR_CODE_TIMEOUT ||
        errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT

/** The programme as its catch-up address plays it: starting [offsetMs] later. */
fun IptvProgram.shiftedForCatchup(offsetMs: Long): IptvProgram =
    if (offsetMs == 0L) this else copy(startUtcMillis = (startUtcMillis + offsetMs).coerceAtMost(endUtcMillis))

/** The HTTP status the stream was answered with, if the error came from one. */
fun httpResponseCode(error: PlaybackException): Int? =
    generateSequence<Throwable>(error) { it.cause }.take(16)
        .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
        .firstOrNull()
        ?.responseCode

/** A short reason for the error, for the diagnostic and the log. */
fun classifyPlaybackError(error: PlaybackException): String {
    httpResponseCode(error)?.let { return "HTTP $it" }
    return when (error.errorCode) {
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> "network unreachable"
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT, PlaybackException.ERROR_CODE_TIMEOUT -> "timed out"
        PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> "behind the live window"
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> "unsupported stream format"
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED, PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> "malformed stream"
        PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> "unsupported playlist"
        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED, PlaybackException.ERROR_CODE_DECODING_FAILED,
        PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED, PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES -> "decoder error"
        PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED, PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED -> "DRM error"
        else -> error.errorCodeName
    }
}

private val CREDENTIAL_PATH = Regex("/(live|movie|series|timeshift)/[^/]+/[^/]+/")

/** The address without its query, user info or the account part of an Xtream path. */
fun redactPlaybackUrl(url: String): String {
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return "?"
    val path = CREDENTIAL_PATH.replace(uri.path.orEmpty()) { "/${it.groupValues[1]}/***/***/" }
    return "${uri.scheme}://${uri.host}${if (uri.port > 0) ":${uri.port}" else ""}$path"
}

/**
 * Whether a counted retry is worth it: within [retryLimit], and not for answers a new request
 * would get again (a refused or missing resource, except catch-up, which tries its next address).
 */
fun shouldRetryLiveTvPlayback(httpStatusCode: Int?, retryCount: Int, retryLimit: Int, isCatchup: Boolean): Boolean {
    if (retryCount > retryLimit) return false
    return when (httpStatusCode) {
        null -> true
        401, 403 -> false
        404, 410 -> isCatchup
        else -> true
    }
}

/**
 * Opens [streamUrl] in [exoPlayer] for the playing channel (or catch-up programme), with the
 * channel's request headers over [baseRequestHeaders], and records what was prepared in the
 * screen's state. Nothing is prepared while playback is in the background or hidden behind the
 * sports guide. The same address is not opened again unless [forceRecreate].
 */
fun prepareStream(
    baseRequestHeaders: Map<String, String>,
    exoPlayer: ExoPlayer,
    catchupUrlAnchorOffsetMs: Long,
    iptvHttpClient: OkHttpClient,
    context: Context,
    playingChannel: EnrichedChannel?,
    playbackForeground: MutableState<Boolean>,
    sportsHiddenPlayback: State<Boolean>,
    lastPreparedStreamUrl: MutableState<String?>,
    playingChannelId: MutableState<String?>,
    lastPreparedIsHls: MutableState<Boolean>,
    lastPreparedHeaders: MutableState<Map<String, String>?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    lastPreparedCatchupOffsetMs: MutableLongState,
    playerIsBuffering: MutableState<Boolean>,
    lastPreparedMimeType: MutableState<String?>,
    playerRetryCount: MutableIntState,
    playbackDiagnostic: MutableState<PlaybackDiagnostic?>,
    catchupPlaybackOffsetMs: MutableLongState,
    streamUrl: String,
    isHls: Boolean,
    headers: Map<String, String>?,
    playbackPositionMs: Long = 0L,
    drmInfo: IptvDrmInfo? = null,
    forceRecreate: Boolean = false,
    resetRetryCount: Boolean = true,
    mimeType: String? = null,
    playWhenReady: Boolean = true,
) {
    if (!playbackForeground.value || sportsHiddenPlayback.value) return
    if (!forceRecreate && streamUrl == lastPreparedStreamUrl.value && headers == lastPreparedHeaders.value &&
        exoPlayer.currentMediaItem?.mediaId == (playingChannelId.value ?: "")
    ) {
        exoPlayer.playWhenReady = playWhenReady
        return
    }
    if (resetRetryCount) {
        playerRetryCount.intValue = 0
        playbackDiagnostic.value = null
    }
    val dataSource = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
    dataSource.setDefaultRequestProperties(baseRequestHeaders + headers.orEmpty())
    val item = MediaItem.Builder()
        .setMediaId(playingChannelId.value ?: "")
        .setUri(streamUrl)
        .setMimeType(if (isHls) MimeTypes.APPLICATION_M3U8 else mimeType)
    drmInfo?.let { drm ->
        val scheme = when (drm.scheme.lowercase()) {
            "widevine", "com.widevine.alpha" -> C.WIDEVINE_UUID
            "playready", "com.microsoft.playready" -> C.PLAYREADY_UUID
            "clearkey", "org.w3.clearkey" -> C.CLEARKEY_UUID
            else -> null
        }
        if (scheme != null) item.setDrmConfiguration(MediaItem.DrmConfiguration.Builder(scheme).setLicenseUri(drm.licenseUrl).build())
    }
    lastPreparedStreamUrl.value = streamUrl
    lastPreparedIsHls.value = isHls
    lastPreparedHeaders.value = headers
    lastPreparedMimeType.value = mimeType
    lastPreparedCatchupOffsetMs.longValue = catchupUrlAnchorOffsetMs
    catchupPlaybackOffsetMs.longValue = if (playingCatchupProgram.value != null) catchupUrlAnchorOffsetMs else 0L
    playerIsBuffering.value = true
    exoPlayer.setMediaSource(DefaultMediaSourceFactory(context).setDataSourceFactory(dataSource).createMediaSource(item.build()))
    if (playbackPositionMs > 0L) exoPlayer.seekTo(playbackPositionMs)
    exoPlayer.prepare()
    exoPlayer.playWhenReady = playWhenReady
}
