package com.zenvaria.tv.data.api

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The trailer player's pieces: the extractor the DI component gives and the chunked reader, against stubs/youtube. */
@RunWith(RobolectricTestRunner::class)
class YouTubeTrailerTest {
    private lateinit var extractor: InAppYouTubeExtractor

    @Before fun setUp() {
        StandIns.youtube()
        val app = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
        extractor = (app.generatedComponent() as SingletonCImpl).inAppYouTubeExtractorProvider.get()
    }

    @Test fun extractsSeparateStreamsWithMuxedFallbackAndCachesUntilEvicted() = runBlocking {
        val server = StandIns.youtube()
        val before = server.playerRequests.get()
        val source = extractor.extractPlaybackSource("https://www.youtube.com/watch?v=hl0trailer1")!!
        // The source carries separate video and audio URLs plus a fallback video URL.
        assertTrue(source.videoUrl.contains("itag=160") && source.audioUrl!!.contains("itag=140"))
        assertTrue(source.fallbackVideoUrl!!.contains("itag=18"))
        // The bare id returns the cached result and adds no player request, so the count only
        // rises to before + 1.
        assertEquals(source, extractor.extractPlaybackSource("hl0trailer1"))
        assertEquals(before + 1, server.playerRequests.get())
        extractor.evictCache("hl0trailer1")
        extractor.extractPlaybackSource("https://youtu.be/hl0trailer1")
        assertEquals(before + 2, server.playerRequests.get())
        assertNull(extractor.extractPlaybackSource("https://www.youtube.com/watch?v=nosuchvideo"))
    }

    @Test fun chunkedReaderJoinsRangedPiecesIntoTheWholeStream() = runBlocking {
        val audioUrl = extractor.extractPlaybackSource("io0trailer1")!!.audioUrl!!
        val source = YoutubeChunkedDataSourceFactory(chunkSize = 1000).createDataSource()
        val expected = File("stubs/youtube/audio.m4a").readBytes()
        // open reports the full stream length up front, even though the bytes arrive in 1000-byte
        // ranged pieces.
        assertEquals(expected.size.toLong(), source.open(DataSpec(Uri.parse(audioUrl))))
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(700)
        // Reads of 700 bytes don't line up with 1000-byte chunks; for example, bytes 700 to 1399
        // span chunks 0 and 1. Only n bytes are written each time, so short reads at chunk edges
        // are kept intact.
        while (true) {
            val n = source.read(buffer, 0, buffer.size)
            if (n == C.RESULT_END_OF_INPUT) break
            out.write(buffer, 0, n)
        }
        source.close()
        assertArrayEquals(expected, out.toByteArray())
    }
}
