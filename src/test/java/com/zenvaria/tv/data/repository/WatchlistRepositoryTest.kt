/*
 * Adds two titles to a signed-in account's watchlist, then checks membership, listing order and
 * the cloud watchlist table. It then removes one title and checks both the repository and the
 * cloud table again.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchlistRepositoryTest {
    private val support = AccountsTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun addAndRemoveATitle() = runBlocking {
        val component = support.component()
        // Signing up first makes additions reach the cloud watchlist table.
        component.authRepositoryProvider.get().signUpWithEmail("viewer@example.test", "secret-1")
        val watchlist = component.watchlistRepositoryProvider.get()

        assertTrue(watchlist.addToWatchlist(MediaType.TV, 1399))
        assertTrue(watchlist.addToWatchlist(MediaType.MOVIE, 603))
        assertTrue(watchlist.isInWatchlist(MediaType.TV, 1399))
        // The movie, added second, is listed first.
        assertEquals(listOf(603, 1399), watchlist.getWatchlist().map { it.tmdbId })
        assertEquals(2, support.cloud.table("watchlist").size)

        watchlist.removeFromWatchlist(MediaType.TV, 1399)
        assertFalse(watchlist.isInWatchlist(MediaType.TV, 1399))
        // Removal deletes the cloud row too, leaving only 603's tmdb_id.
        assertEquals(listOf(603), support.cloud.table("watchlist").map { it.get("tmdb_id").asInt })
    }
}
