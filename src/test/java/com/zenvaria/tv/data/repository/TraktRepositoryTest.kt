/*
 * Exercises TraktRepository's device-code sign-in, sync, continue-watching and watchlist paths
 * through components built by AccountsTestSupport. The support's trakt side lets a test seed shows
 * and approve, deny or expire a user code. pollStatus turns each poll into an HTTP status, so the
 * device-flow answers can be compared as plain numbers. The last test calls two top-level helpers
 * directly: one decides which poll failures count as transient, the other turns a Retry-After
 * value into a wait in milliseconds. Each test builds its own component, and tearDown closes the
 * shared support afterwards.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.sync.SyncProvider
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class TraktRepositoryTest {
    private val support = AccountsTestSupport()

    @After
    fun tearDown() = support.close()

    /**
     * A successful poll maps to 200 and an HttpException to its status code; any other exception
     * is not caught here and fails the test.
     */
    private suspend fun pollStatus(trakt: TraktRepository, deviceCode: String): Int = try {
        trakt.pollForToken(deviceCode)
        200
    } catch (e: HttpException) {
        e.code()
    }

    @Test
    fun connectByDeviceCodeThenSyncAndContinueWatching() = runBlocking {
        support.trakt.addShow(1390, 1399, "Long Winter", 2011, 0, 3, 2)
        val component = support.component()
        val trakt = component.traktRepositoryProvider.get()

        val code = trakt.getDeviceCode()
        // Polling before the user decides is answered 400, meaning the code is still pending.
        assertEquals(400, pollStatus(trakt, code.deviceCode))
        assertTrue(support.trakt.decide(code.userCode, true))
        // An immediate second poll is answered 429, as the next test shows, so the pause lets this
        // poll reach the approved state.
        Thread.sleep(600)
        assertEquals(200, pollStatus(trakt, code.deviceCode))
        assertTrue(trakt.isConnected())
        // Marks Trakt as the connected sync provider before the forced full sync below runs.
        component.syncProviderStoreProvider.get().onProviderConnected(SyncProvider.TRAKT)

        trakt.setWatched(MediaType.TV, 1399, 1, 1, true)
        trakt.setWatched(MediaType.TV, 1399, 1, 2, true)
        assertTrue(component.traktSyncServiceProvider.get().performFullSync(force = true))
        // Watched episodes come back as keys of the form show_tmdb:id:season:episode.
        assertEquals(setOf("show_tmdb:1399:1:1", "show_tmdb:1399:1:2"), trakt.getWatchedEpisodesForShow(1399))

        // Two of five aired episodes watched: S1E3 is up next at 40 %.
        val next = trakt.getContinueWatching().single()
        assertEquals(listOf(1399, 1, 3, 40), listOf(next.id, next.season, next.episode, next.progress))
        assertTrue(next.isNextUp)

        // The watchlist is read from Trakt: a title listed there (not on the device) is on it.
        trakt.modifyWatchlist(MediaType.TV, 1399, true)
        // The watchlist repository reports the title added on Trakt by its TMDB id.
        assertEquals(listOf(1399), component.watchlistRepositoryProvider.get().getWatchlist().map { it.tmdbId })
    }

    @Test
    fun devicePollAnswersEachStatus() = runBlocking {
        val trakt = support.component().traktRepositoryProvider.get()
        // Status per case: an unknown code gives 404, pending 400, an immediate re-poll 429,
        // denied 418, an already exchanged code 409 and an expired code 410.
        assertEquals(404, pollStatus(trakt, "no-such-code"))

        val tooFast = trakt.getDeviceCode()
        assertEquals(400, pollStatus(trakt, tooFast.deviceCode))
        assertEquals(429, pollStatus(trakt, tooFast.deviceCode))

        val denied = trakt.getDeviceCode()
        support.trakt.decide(denied.userCode, false)
        assertEquals(418, pollStatus(trakt, denied.deviceCode))

        val used = trakt.getDeviceCode()
        support.trakt.decide(used.userCode, true)
        assertEquals(200, pollStatus(trakt, used.deviceCode))
        // The pause keeps the re-poll from being answered 429, so the 409 for an already used code
        // is what gets checked.
        Thread.sleep(600)
        assertEquals(409, pollStatus(trakt, used.deviceCode))

        val expired = trakt.getDeviceCode()
        support.trakt.expire(expired.userCode)
        assertEquals(410, pollStatus(trakt, expired.deviceCode))
    }

    @Test
    fun pollFailureRules() {
        fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))
        // Timeouts, other I/O errors and a 503 count as transient; every device-flow status listed
        // and non-I/O exceptions do not.
        assertTrue(isTransientTraktPollFailure(SocketTimeoutException()))
        assertTrue(isTransientTraktPollFailure(IOException("reset")))
        assertTrue(isTransientTraktPollFailure(http(503)))
        for (code in listOf(400, 404, 409, 410, 418, 429)) assertFalse("$code", isTransientTraktPollFailure(http(code)))
        assertFalse(isTransientTraktPollFailure(IllegalStateException()))

        // The value is read as seconds, so 7 gives 7000 ms. Null or non-numeric text uses the
        // fallback, 0 is raised to a 1000 ms floor and 3600 s is capped at 60000 ms.
        assertEquals(7_000L, traktRetryDelayMs("7", 2_000L))
        assertEquals(6_000L, traktRetryDelayMs(null, 6_000L))
        assertEquals(6_000L, traktRetryDelayMs("soon", 6_000L))
        assertEquals(1_000L, traktRetryDelayMs("0", 6_000L))
        assertEquals(60_000L, traktRetryDelayMs("3600", 6_000L))
        // An HTTP-date header is also accepted; a date already past leaves no wait, which the
        // floor lifts to 1000 ms.
        if (traktRetryDelayMs("Wed, 21 Oct 2015 07:28:00 GMT", 5_000L) != 1_000L) fail("a past date waits the minimum")
    }
}
