/*
 * Wraps a single Media3 ExoPlayer, built once with the renderers factory it is given. The player
 * takes audio focus for movie playback and pauses when the audio output becomes noisy. Callers
 * hand each stream to setStream, which builds a media item, attaches a side-loaded subtitle when
 * there is one, and then prepares and starts playback. setVolume clamps the level, and release
 * frees the player, which must not be used after that.
 */
package com.zenvaria.tv.ui.screens.player.engine

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import com.zenvaria.tv.data.model.Subtitle

/**
 * The player screen's playback engine: one Media3 [ExoPlayer] built with the given renderers,
 * fed with the selected stream and its external subtitles.
 */
class PlayerEngine(context: Context, renderersFactory: RenderersFactory) {
    /**
     * The application context is used so the player never holds on to an Activity. The true passed
     * with the audio attributes makes ExoPlayer manage audio focus itself.
     */
    val player: ExoPlayer = ExoPlayer.Builder(context.applicationContext, renderersFactory)
        .setAudioAttributes(
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(),
            true
        )
        .setHandleAudioBecomingNoisy(true)
        .build()

    /** Plays [url] from [startPositionMs], with [subtitle] as its external text track when given. */
    fun setStream(url: String, subtitle: Subtitle?, startPositionMs: Long, playWhenReady: Boolean = true) {
        val builder = MediaItem.Builder().setUri(url)
        // Embedded subtitles already travel inside the stream, so only a non-embedded track with a
        // non-blank URL is added as a side-loaded text track.
        if (subtitle != null && !subtitle.isEmbedded && subtitle.url.isNotBlank()) {
            builder.setSubtitleConfigurations(
                listOf(
                    MediaItem.SubtitleConfiguration.Builder(android.net.Uri.parse(subtitle.url))
                        .setMimeType(subtitleMimeType(subtitle.url))
                        .setLanguage(subtitle.lang.ifBlank { null })
                        .setLabel(subtitle.label)
                        .setId(subtitle.id)
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                        .build()
                )
            )
        }
        // setMediaItem replaces whatever was loaded, so each call starts over on the new stream. A
        // negative start position is clamped to 0 rather than passed on.
        player.setMediaItem(builder.build(), startPositionMs.coerceAtLeast(0L))
        // prepare must follow setMediaItem, or the player never loads the new item.
        player.prepare()
        player.playWhenReady = playWhenReady
    }

    /** Volume in 0..1 of the stream's level. */
    fun setVolume(level: Float) {
        // Levels outside 0..1 are clamped, so 1.5 plays at 1 and -0.2 at 0. Any boost above full
        // volume has to happen elsewhere.
        player.volume = level.coerceIn(0f, 1f)
    }

    fun release() {
        player.release()
    }

    private fun subtitleMimeType(url: String): String {
        val path = url.substringBefore('?').lowercase()
        // A path with no recognised extension, or none at all, is treated as SubRip.
        return when {
            path.endsWith(".vtt") -> MimeTypes.TEXT_VTT
            path.endsWith(".ass") || path.endsWith(".ssa") -> MimeTypes.TEXT_SSA
            path.endsWith(".ttml") || path.endsWith(".dfxp") -> MimeTypes.APPLICATION_TTML
            else -> MimeTypes.APPLICATION_SUBRIP
        }
    }
}
