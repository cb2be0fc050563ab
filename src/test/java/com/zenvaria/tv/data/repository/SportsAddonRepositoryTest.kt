/*
 * Checks that SportsAddonRepository loads events from an installed addon's sports catalog, hands
 * them to a callback and returns them, resolves an event to playable streams, and answers a repeat
 * load from its cache. The profile id is made unique with nanoTime, so the addon list starts with
 * only the addon installed here. The addon server is stopped before the second load, so its result
 * can only come from the cache.
 */
package com.zenvaria.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.SportsAddonEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.addon.AddonServer

@RunWith(RobolectricTestRunner::class)
class SportsAddonRepositoryTest {
    private val addon = AddonServer.start("addon1.json")

    @After fun tearDown() = addon.stop()

    @Test fun eventsComeFromTheAddonsSportsCatalogAndAreCachedBriefly() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
        val component = app.generatedComponent() as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
        component.profileManagerProvider.get().setCurrentProfileId("sports-${System.nanoTime()}")
        val streams = component.streamRepositoryProvider.get()
        streams.installAddonFromUrl(addon.manifestUrl)
        val sports = component.sportsAddonRepositoryProvider.get()
        // Takes the first emission of the installed-addon flow, which already includes the addon
        // installed above.
        val installed = sports.getInstalledAddons().first()

        val published = mutableListOf<List<SportsAddonEvent>>()
        // load returns the events and also passes lists to the callback. The last list passed
        // holds the same events as the return value.
        val events = sports.load(installed) { published += it }
        // Only the "Live Sports" catalog lists events.
        assertEquals(setOf("ev:one-derby", "ev:one-final"), events.map { it.eventId }.toSet())
        assertEquals(events.toSet(), published.last().toSet())

        // Within two minutes the same catalog is served from the cache, even with the addon gone.
        val derby = events.first { it.eventId == "ev:one-derby" }
        val playable = sports.resolve(derby)
        // Each playable stream must point at the addon's own server and not be a YouTube link.
        assertTrue(playable.isNotEmpty() && playable.all { it.url.startsWith(addon.baseUrl) && !it.isYouTube })
        addon.stop()
        // The server is already down and the callback is empty, so a matching set proves the
        // catalog was served from the cache.
        assertEquals(events.toSet(), sports.load(installed) {}.toSet())
    }
}
