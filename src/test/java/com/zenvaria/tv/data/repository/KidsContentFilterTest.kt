/*
 * Checks that the kids content filter from the app's component judges titles by the active
 * profile. A KIDS-level profile is refused titles rated above its level, while an adult profile is
 * allowed them. Ratings come from a local TMDB server, whose address and key are set once before
 * the class runs.
 */
package com.zenvaria.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.tmdb.TmdbServer

/** Hiding titles above a kids profile's age level, through the filter of the app's component. */
@RunWith(RobolectricTestRunner::class)
class KidsContentFilterTest {
    private val component: SingletonCImpl
        get() = ApplicationProvider.getApplicationContext<Hilt_ZenvariaApplication>().generatedComponent() as SingletonCImpl

    @Test
    fun hidesTitlesAboveAKidsProfilesAgeLevel() = runBlocking {
        val profiles = component.profileRepositoryProvider.get()
        val kid = profiles.createProfile("Mia", kidsLevel = KidsAgeLevel.KIDS)
        profiles.setActiveProfile(kid.id)
        // The same filter instance is used after the profile switch below, so it reads the active
        // profile each time it is asked.
        val filter = component.kidsContentFilterProvider.get()
        // US ratings (content language en-US): G and TV-G pass, PG-13 and TV-14 do not.
        assertTrue(filter.isAllowed(MediaType.MOVIE, 103))
        assertTrue(filter.isAllowed(MediaType.TV, 202))
        assertFalse(filter.isAllowed(MediaType.MOVIE, 101))
        assertFalse(filter.isAllowed(MediaType.TV, 201))

        val grownUp = profiles.createProfile("Sam")
        profiles.setActiveProfile(grownUp.id)
        // The title refused to the kids profile is allowed once an adult profile is active.
        assertTrue(filter.isAllowed(MediaType.MOVIE, 101))
    }

    companion object {
        private lateinit var tmdb: TmdbServer

        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            tmdb = TmdbServer.start()
            System.setProperty("zenvaria.tmdb.url", tmdb.baseUrl)
            System.setProperty("zenvaria.tmdb.key", "stand-in-key")
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() = tmdb.stop()
    }
}
