/*
 * Checks that the active profile's continue-watching entry is written to the Android TV Watch Next
 * provider. The entry carries a title localised through TMDB and an intent that leads back to the
 * title. Robolectric's shadow content resolver records inserts, so the test reads the row from its
 * insert statements. The servers come from AccountsTestSupport plus a TMDB server, and tearDown
 * restores the default locale before stopping them.
 */
package com.zenvaria.tv.data.repository

import android.content.Intent
import android.media.tv.TvContract
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.MediaType
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.tmdb.TmdbServer

@RunWith(RobolectricTestRunner::class)
class LauncherContinueWatchingTest {
    private val support = AccountsTestSupport()
    private val tmdb = TmdbServer.start()
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        tmdb.stop()
        support.close()
    }

    @Test
    fun publishesTheProfilesContinueWatchingOnTheLauncher() = runBlocking {
        // These are set after support is built but before the component is, and support.close()
        // clears them afterwards.
        System.setProperty("zenvaria.tmdb.url", tmdb.baseUrl)
        System.setProperty("zenvaria.tmdb.image.url", tmdb.imageBaseUrl)
        System.setProperty("zenvaria.tmdb.key", "stand-in-key")
        // With a German default locale, the test expects the German title from TMDB.
        Locale.setDefault(Locale.GERMANY)
        val component = support.component()
        val profiles = component.profileRepositoryProvider.get()
        profiles.setActiveProfile(profiles.createProfile("Sam").id)
        // 40 percent of a 6000 s film is 2400 s, and the launcher stores that position in
        // milliseconds as 2_400_000.
        component.traktRepositoryProvider.get().saveLocalContinueWatching(
            MediaType.MOVIE, 101, "Harbor Lights", "/poster.png", null, null, null,
            episodeTitle = null, progress = 40, positionSeconds = 2400, durationSeconds = 6000
        )
        val launcher = component.launcherContinueWatchingRepositoryProvider.get()
        launcher.refreshForCurrentProfile()

        val resolver = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver)
        val program = resolver.insertStatements.single { it.uri == TvContract.WatchNextPrograms.CONTENT_URI }.contentValues
        assertEquals("Hafenlichter", program.getAsString(TvContract.WatchNextPrograms.COLUMN_TITLE))
        assertEquals(2_400_000, program.getAsInteger(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS))
        val intent = Intent.parseUri(program.getAsString(TvContract.WatchNextPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME)
        // The intent's data URI carries the type and TMDB id back as a request.
        assertEquals(LauncherContinueWatchingRequest("movie", 101), LauncherContinueWatchingRequest.fromUri(intent.data))

        // A kids profile publishes nothing.
        val kid = profiles.createProfile("Kim", kidsLevel = KidsAgeLevel.KIDS)
        profiles.setActiveProfile(kid.id)
        launcher.refreshForCurrentProfile()
        // There is still exactly one Watch Next insert, because refreshing for the kids profile
        // adds none.
        assertTrue(resolver.insertStatements.count { it.uri == TvContract.WatchNextPrograms.CONTENT_URI } == 1)
    }
}
