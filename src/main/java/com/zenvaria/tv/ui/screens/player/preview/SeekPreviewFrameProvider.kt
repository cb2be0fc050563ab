package com.zenvaria.tv.ui.screens.player.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.util.LruCache
import androidx.media3.inspector.FrameExtractor
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** A stream the seek preview takes pictures of, at most [maxWidthPx] wide. */
data class SeekPreviewSource(
    val url: String,
    val maxWidthPx: Int = 320,
    val allowExtraction: Boolean = true,
    val isAdaptive: Boolean = false,
)

/**
 * Seek-preview pictures of the playing stream: from the source's image loader when it has one,
 * else decoded by Media3's frame extractor; kept in memory and on disk (cacheDir/seek_previews)
 * and handed to the controls as [frame]. After a failure the source rests for 5 s, later 30 s.
 */
class SeekPreviewFrameProvider(context: Context) {
    val appContext: Context = context.applicationContext
    val lock = Any()

    @Volatile
    var closed = false
        private set

    @Volatile
    var active: ActiveSource? = null
        private set

    /** The source being previewed, with its loader, proxy and failure count. */
    class ActiveSource(
        val source: SeekPreviewSource,
        override val identity: String,
        val proxy: SeekPreviewRangeProxy?,
        val images: SeekPreviewImageLoader?,
    ) : IdentityComponent {
        @Volatile
        var failures = 0

        @Volatile
        var unavailable = false

        @Volatile
        var decoderDisabled = false
    }

    private val _frame = MutableStateFlow<SeekPreviewFrame?>(null)
    val frame: StateFlow<SeekPreviewFrame?> = _frame.asStateFlow()

    private val _state = MutableStateFlow(SeekPreviewState.IDLE)
    val state: StateFlow<SeekPreviewState> = _state.asStateFlow()

    /** Decodes a frame itself in place of Media3 (e.g. a device's own decoder); null uses Media3. */
    var decoderOverride: ((SeekPreviewSource, Long) -> SeekPreviewImage?)? = null

    internal val decoderSession = SeekPreviewDecoderSession()
    internal val memoryCache = LruCache<String, CachedPreview>(MEMORY_CACHE_ENTRIES)
    internal val diskWriter = DiskWriter()

    private val cacheDir = File(appContext.cacheDir, "seek_previews")
    private val diskIndex = ConcurrentHashMap<String, PreviewMetadata>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val requestIds = AtomicLong()
    private var requestJob: Job? = null

    init {
        // Pictures left by an earlier player have no index; they go.
        scope.launch { SeekPreviewCacheCleanup(this@SeekPreviewFrameProvider).run() }
    }

    /** Previews [source] from now on (none for null), with the [adapter]'s own pictures when it has them. */
    fun setSource(source: SeekPreviewSource?, adapter: NativeSeekPreviewAdapter? = null) {
        synchronized(lock) {
            if (closed || active?.source == source) return
            requestJob?.cancel()
            active?.images?.close()
            active = source?.let {
                ActiveSource(it, it.url, null, adapter?.let(::nativeSeekPreviewImageLoader))
            }
            _frame.value = null
            _state.value = SeekPreviewState.IDLE
        }
    }

    /** Shows the picture at [positionMs]: from the caches at once, else loaded in the background. */
    fun requestFrame(positionMs: Long) {
        val source = active ?: return
        val target = positionMs.coerceAtLeast(0L)
        val requestId = requestIds.incrementAndGet()
        val key = frameKey(source, target)
        val cached = memoryCache.get(key) ?: readFromDisk(key)
        if (cached != null && cached.metadata.matches(target)) {
            deliver(source, cached, target, requestId, cached.metadata.origin)
            return
        }
        if (source.unavailable) return
        synchronized(lock) {
            requestJob?.cancel()
            requestJob = scope.launch { load(source, target, requestId) }
        }
    }

    private suspend fun load(source: ActiveSource, target: Long, requestId: Long) {
        try {
            FrameResultLoader(source, target, false, this, requestId).run()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.d(TAG, "preview failed at ${target}ms: ${e.message}")
            val failures = synchronized(lock) {
                if (closed || active !== source) return
                source.failures++
                source.unavailable = true
                // A source with its own pictures keeps them when decoding fails.
                if (source.images != null && e !is UnsupportedPreviewException) source.decoderDisabled = true
                source.failures
            }
            updateStatus(source, SeekPreviewState.UNAVAILABLE, e.message ?: "Preview failed", requestId)
            scope.launch { FailureRecovery(failures, this@SeekPreviewFrameProvider, source).run() }
        }
    }

    /** Sets the preview's state when [source] is still active and [requestId] the latest request. */
    fun updateStatus(
        source: ActiveSource,
        state: SeekPreviewState,
        message: String = "",
        requestId: Long = requestIds.get(),
    ) {
        synchronized(lock) {
            if (closed || active !== source || requestId != requestIds.get()) return
            _state.value = state
            if (state == SeekPreviewState.UNAVAILABLE) _frame.value = null
        }
        if (message.isNotEmpty()) Log.d(TAG, "status $state: $message")
    }

    /** The position a frame for [target] is decoded at: its whole second, so nearby targets share it. */
    fun decodePosition(source: ActiveSource, target: Long): Long = target / 1000L * 1000L

    fun frameKey(source: ActiveSource, target: Long): String = "${source.identity}@${target / 1000L}"

    internal suspend fun extractWithMedia3(source: ActiveSource, target: Long): SeekPreviewImage? =
        FrameExtractionTask(this, source, target, Uri.parse(source.source.url)).run()

    /** The decoded [frame] as a picture for [target], lying where the extractor found it. */
    internal fun retainDecodedFrame(source: ActiveSource, target: Long, frame: FrameExtractor.Frame): SeekPreviewImage =
        SeekPreviewImage(frame.bitmap, frame.presentationTimeMs, frame.presentationTimeMs, frame.presentationTimeMs)

    /** Hands [preview] to the controls when [requestId] is still the latest request; null when it is not. */
    fun deliver(
        source: ActiveSource,
        preview: CachedPreview,
        target: Long,
        requestId: Long,
        origin: SeekPreviewOrigin,
    ): SeekPreviewFrame? = synchronized(lock) {
        if (closed || active !== source || requestId != requestIds.get()) return null
        val frame = SeekPreviewFrame(preview.bitmap, target, preview.metadata.actualPositionMs, requestId)
        _frame.value = frame
        _state.value = SeekPreviewState.IDLE
        Log.d(TAG, "preview at ${target}ms from $origin")
        frame
    }

    private fun readFromDisk(key: String): CachedPreview? {
        val metadata = diskIndex[key] ?: return null
        val bitmap = BitmapFactory.decodeFile(diskFile(key).path) ?: return null
        return CachedPreview(bitmap, metadata).also { memoryCache.put(key, it) }
    }

    private fun diskFile(key: String): File = File(cacheDir, "${key.hashCode().toUInt()}.jpg")

    /** Writes cached pictures to disk in the background: a .tmp file, renamed to .jpg when whole. */
    internal inner class DiskWriter {
        fun offer(entry: Pair<String, CachedPreview>) {
            if (closed) return
            scope.launch {
                val (key, preview) = entry
                runCatching {
                    cacheDir.mkdirs()
                    val target = diskFile(key)
                    val tmp = File(cacheDir, target.nameWithoutExtension + ".tmp")
                    tmp.outputStream().use { preview.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                    if (tmp.renameTo(target)) diskIndex[key] = preview.metadata else tmp.delete()
                }
            }
        }
    }

    /** Stops previewing, closes the decoder and the loader and deletes the disk cache. */
    fun close() {
        val source = synchronized(lock) {
            if (closed) return
            closed = true
            requestJob?.cancel()
            active.also { active = null }
        }
        source?.images?.close()
        _frame.value = null
        memoryCache.evictAll()
        diskIndex.clear()
        scope.launch {
            decoderSession.close()
            SeekPreviewCacheCleanup(this@SeekPreviewFrameProvider).run()
        }.invokeOnCompletion { scope.cancel() }
    }

    private companion object {
        const val TAG = "SeekPreview"
        const val MEMORY_CACHE_ENTRIES = 48
    }
}
