/*
 * Checks WatchHistoryRepository against a signed-in account. Saved progress feeds continue
 * watching, each save is mirrored to the cloud watch_history table that AccountsTestSupport
 * exposes, and removal deletes from both places. A second test calls mergeWatchHistory directly
 * with local and remote rows to pin how conflicts between them are settled.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchHistoryRepositoryTest {
    private val support = AccountsTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun recordedProgressBuildsContinueWatchingAndReachesTheCloud() = runBlocking {
        val component = support.component()
        // Signing up first gives the repository an account, so saves are written to the cloud
        // table checked below.
        component.authRepositoryProvider.get().signUpWithEmail("viewer@example.test", "secret-1")
        val history = component.watchHistoryRepositoryProvider.get()

        history.saveProgress(MediaType.MOVIE, 603, "Green Code", null, null, null, null, null, 0.45f, 8000, 3600)
        history.saveProgress(MediaType.TV, 1399, "Long Winter", null, null, 1, 2, "Two", 0.02f, 3000, 60)
        history.saveProgress(MediaType.TV, 1399, "Long Winter", null, null, 1, 3, "Three", 0.5f, 3000, 1500)
        history.saveProgress(MediaType.MOVIE, 700, "Done", null, null, null, null, null, 0.95f, 6000, 5700)

        // Under 3 % and from 90 % are not "in progress"; a show appears once, at its latest episode.
        val items = history.getContinueWatching()
        // Episode 2 at 0.02 and movie 700 at 0.95 drop out, and show 1399 is listed once, at
        // episode 3.
        assertEquals(listOf(1399 to 3, 603 to null), items.map { it.id to it.episode })
        // All four saves reach the cloud, including the two that continue watching hides, so the
        // thresholds filter only the list.
        assertEquals(4, support.cloud.table("watch_history").size)

        history.removeFromHistory(603, null, null)
        assertEquals(listOf(1399), history.getContinueWatching().map { it.id })
        // Removing the movie drops its cloud row as well, leaving three.
        assertEquals(3, support.cloud.table("watch_history").size)
    }

    @Test
    fun mergeKeepsTheNewerRowOfEachTitle() {
        val local = listOf(
            WatchHistoryEntry(media_type = "movie", show_tmdb_id = 1, progress = 0.2f, updated_at = "2026-01-02T00:00:00.000Z"),
            WatchHistoryEntry(media_type = "tv", show_tmdb_id = 2, season = 1, episode = 1, progress = 0.3f, updated_at = "2026-01-01T00:00:00.000Z"),
            WatchHistoryEntry(media_type = "movie", show_tmdb_id = 3, progress = 0.4f, updated_at = "2026-01-03T00:00:00.000Z")
        )
        val remote = listOf(
            WatchHistoryEntry(media_type = "movie", show_tmdb_id = 1, progress = 0.9f, updated_at = "2026-01-01T00:00:00.000Z"),
            WatchHistoryEntry(media_type = "tv", show_tmdb_id = 2, season = 1, episode = 1, progress = 0.6f, updated_at = "2026-01-05T00:00:00.000Z"),
            WatchHistoryEntry(media_type = "movie", show_tmdb_id = 3, progress = 0.7f, updated_at = "2026-01-03T00:00:00.000Z"),
            WatchHistoryEntry(media_type = "tv", show_tmdb_id = 2, season = 1, episode = 2, progress = 0.1f, paused_at = "2026-01-04T00:00:00.000Z")
        )
        // Rows pair up on media type, id, season and episode. The expected order runs from the
        // newest timestamp to the oldest: 01-05, then the remote-only row whose only time is
        // paused_at 01-04, then 01-03, then 01-02.
        val merged = mergeWatchHistory(local, remote)
        // Newer local wins (1), newer remote wins (2), a tie keeps local (3), remote-only rows stay.
        assertEquals(listOf(0.6f, 0.1f, 0.4f, 0.2f), merged.map { it.progress })
    }
}
