/*
 * Follows a Cast session and sends playback commands to the chosen receiver. The constructor asks
 * the Cast framework for its shared context. When that context arrives, onCastContext stores it,
 * marks casting available, registers the session listener and adopts any session that is already
 * running. The listener callbacks then set or clear castSession, which drives both isCasting and
 * the remoteMediaClient getter. Every playback call goes through that getter, so with no session
 * attached loadMedia returns false, and seeks, play and pause do nothing.
 */
package com.zenvaria.tv.cast

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.mediarouter.app.MediaRouteChooserDialog
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.Executors

/**
 * Casting to a Chromecast through the Cast framework (options in [CastOptionsProvider]): follows
 * the Cast session, loads a title on the receiver and controls its playback. Without Play
 * services the Cast context never arrives and nothing is cast.
 */
class CastManager(context: Context) {
    /**
     * Stays null until onCastContext runs; until then pickReceiver opens nothing and stopCasting
     * only clears the local session.
     */
    private var castContext: CastContext? = null
    private var castSession: CastSession? = null

    private val _isCasting = MutableStateFlow(false)
    val isCasting: StateFlow<Boolean> = _isCasting.asStateFlow()

    private val _isAvailable = MutableStateFlow(false)
    /** True once the Cast framework is ready (a receiver can be picked). */
    val isAvailable: StateFlow<Boolean> = _isAvailable.asStateFlow()

    /**
     * Started and resumed sessions are attached. Ended, suspended and failed ones are detached, so
     * isCasting goes false. The in-progress callbacks change nothing.
     */
    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) = attach(session)
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = attach(session)
        override fun onSessionEnded(session: CastSession, error: Int) = detach()
        override fun onSessionSuspended(session: CastSession, reason: Int) = detach()
        override fun onSessionStartFailed(session: CastSession, error: Int) = detach()
        override fun onSessionResumeFailed(session: CastSession, error: Int) = detach()
        override fun onSessionStarting(session: CastSession) {}
        override fun onSessionEnding(session: CastSession) {}
        override fun onSessionResuming(session: CastSession, sessionId: String) {}
    }

    init {
        // The executor is handed to the framework for this one lookup. It is shut down when the
        // task completes, or at once if getSharedInstance throws.
        val executor = Executors.newSingleThreadExecutor()
        runCatching {
            CastContext.getSharedInstance(context.applicationContext, executor)
                .addOnSuccessListener { onCastContext(this, it) }
                .addOnFailureListener { Log.w(TAG, "Cast is not available", it) }
                .addOnCompleteListener { executor.shutdown() }
        }.onFailure {
            executor.shutdown()
            Log.w(TAG, "Cast is not available", it)
        }
    }

    private fun attach(session: CastSession) {
        castSession = session
        _isCasting.value = true
    }

    private fun detach() {
        castSession = null
        _isCasting.value = false
    }

    private val remoteMediaClient: RemoteMediaClient?
        get() = castSession?.remoteMediaClient

    /** Loads [url] on the receiver; false when no Cast session is running. */
    fun loadMedia(
        url: String,
        title: String,
        subtitle: String? = null,
        imageUrl: String? = null,
        contentType: String = "video/mp4",
        startPositionMs: Long = 0L,
        isLive: Boolean = false
    ): Boolean {
        // With no session there is no client, so the method returns false without building any
        // request.
        val client = remoteMediaClient ?: return false
        // The media type is always MEDIA_TYPE_MOVIE, even for live streams; the subtitle and image
        // are added only when given.
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, title)
            subtitle?.let { putString(MediaMetadata.KEY_SUBTITLE, it) }
            imageUrl?.let { addImage(WebImage(Uri.parse(it))) }
        }
        val mediaInfo = MediaInfo.Builder(url)
            .setStreamType(if (isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(contentType)
            .setMetadata(metadata)
            .build()
        // A negative start is clamped, so -500 starts at 0, and playback begins on its own. The
        // result of load is not awaited, so true only means the request was sent.
        client.load(
            MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .setCurrentTime(startPositionMs.coerceAtLeast(0L))
                .build()
        )
        return true
    }

    fun seekTo(positionMs: Long) {
        // Clamped like the load start: a negative position seeks to 0.
        remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(positionMs.coerceAtLeast(0L)).build())
    }

    fun play() {
        remoteMediaClient?.play()
    }

    fun pause() {
        remoteMediaClient?.pause()
    }

    /** Position on the receiver, 0 when not casting. */
    fun currentPositionMs(): Long = remoteMediaClient?.approximateStreamPosition ?: 0L

    /** Lets the user pick a receiver; the Cast session starts once one is picked. */
    fun pickReceiver(activityContext: Context) {
        // Without a Cast context or a selector, no dialog is shown.
        val selector = castContext?.mergedSelector ?: return
        MediaRouteChooserDialog(activityContext).apply { routeSelector = selector }.show()
    }

    /** Ends the Cast session (stopping the receiver app). */
    fun stopCasting() {
        // detach runs right away instead of waiting for onSessionEnded, so isCasting drops at
        // once; the later callback only repeats it.
        castContext?.sessionManager?.endCurrentSession(true)
        detach()
    }

    companion object {
        private const val TAG = "CastManager"

        /** Joins the Cast context once the framework is ready: follows its sessions, takes one already running. */
        @JvmStatic
        fun onCastContext(manager: CastManager, castContext: CastContext): Any {
            // The context and availability are set first. The current session is checked after the
            // listener is registered, so a session already running when the framework becomes
            // ready is still attached.
            manager.castContext = castContext
            manager._isAvailable.value = true
            val sessionManager = castContext.sessionManager
            sessionManager.addSessionManagerListener(manager.sessionListener, CastSession::class.java)
            sessionManager.currentCastSession?.let { manager.attach(it) }
            return Unit
        }
    }
}
