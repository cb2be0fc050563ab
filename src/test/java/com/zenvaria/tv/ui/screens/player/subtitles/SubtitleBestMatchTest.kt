/*
 * Tests subtitle handling in PlayerViewModel with one installed addon. Each test loads movie 102,
 * waits until an "eng" subtitle is listed, then runs best-match syncing, manual picks or AI
 * translation, and reads the selected subtitle's file: URL back through SubtitleSyncMatcher.parse.
 * bufferedReferenceCuesProvider is replaced to supply the cues the player showed; runFindBestMatch
 * and activateAiTranslation are called as imported extension functions.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.navigation.AppViewModelFactory
import com.zenvaria.tv.ui.screens.player.PlayerViewModel
import com.zenvaria.tv.ui.screens.player.activateAiTranslation
import com.zenvaria.tv.ui.screens.player.runFindBestMatch
import java.io.File
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubtitleBestMatchTest {
    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    @Before fun setUp() {
        StandIns.tmdb()
        // The nanoTime suffix gives each test a profile id of its own.
        component.profileManagerProvider.get().setCurrentProfileId("sync-${System.nanoTime()}")
        runBlocking { component.streamRepositoryProvider.get().installAddonFromUrl(StandIns.addon("addon1.json").manifestUrl) }
    }

    /**
     * Each round idles the main looper so posted state updates land, then sleeps 50 ms of real
     * time.
     */
    private fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun loaded(): PlayerViewModel {
        val vm = AppViewModelFactory(component).create(PlayerViewModel::class.java)
        vm.loadMedia(MediaType.MOVIE, 102, null, null, null, null, null, null, null, null, false)
        // An "eng" entry appearing shows the addon's subtitle list has arrived; every test picks
        // from that list.
        waitFor { vm.uiState.value.subtitles.any { it.lang == "eng" } }
        return vm
    }

    @Test fun theBestMatchTurnsOnACopyRetimedOntoWhatThePlayerShowed() {
        val vm = loaded()
        // The player showed the lines 1.5 s later than the addon's file has them.
        vm.bufferedReferenceCuesProvider = {
            listOf(SubtitleSyncMatcher.TimedCue(1_700, 2_900, "first"), SubtitleSyncMatcher.TimedCue(3_100, 4_300, "second"))
        }
        vm.runFindBestMatch()
        // Waits for the search to finish and a selection to appear, since either alone could come
        // first.
        waitFor { !vm.uiState.value.isFindingBestMatch && vm.uiState.value.selectedSubtitle != null }
        val picked = vm.uiState.value.selectedSubtitle!!
        // The "#retimed" suffix marks a shifted copy, not the addon's own entry.
        assertTrue(picked.id.endsWith("#retimed"))
        // The URL is a file: URI, read as a local file.
        val cues = SubtitleSyncMatcher.parse(File(URI(picked.url)).readText())
        assertEquals(listOf(1_700L, 3_100L), cues.map { it.startMs })
        assertEquals(listOf(2_900L, 4_300L), cues.map { it.endMs })
        // Only the times move; the line text stays as in the addon's file.
        assertEquals("Stand-in subtitle, first line", cues[0].text)
    }

    @Test fun aTimelineThatMatchesNoSubtitleTurnsNoneOn() {
        val vm = loaded()
        // One line, far from any of the file's: nothing confident.
        vm.bufferedReferenceCuesProvider = { listOf(SubtitleSyncMatcher.TimedCue(90_000, 91_000, "other")) }
        vm.runFindBestMatch()
        waitFor { !vm.uiState.value.isFindingBestMatch }
        // With no confident match the selection stays null.
        assertNull(vm.uiState.value.selectedSubtitle)
    }

    /** A picked subtitle turns on as a local file: copy; of two quick picks the newer wins. */
    @Test fun aPickedSubtitleTurnsOnAsALocalCopyAndTheNewerPickWins() {
        val vm = loaded()
        val english = vm.uiState.value.subtitles.first { it.lang == "eng" }
        val german = vm.uiState.value.subtitles.first { it.lang == "ger" }
        vm.selectSubtitle(english)
        // Two picks in a row without waiting between them, so both loads can run at once.
        vm.selectSubtitle(german)
        waitFor { vm.uiState.value.selectedSubtitle != null }
        val picked = vm.uiState.value.selectedSubtitle!!
        assertEquals(german.id, picked.id)
        assertTrue(picked.url, picked.url.startsWith("file:"))
        // The German copy parses to two cues.
        assertEquals(SubtitleSyncMatcher.parse(File(URI(picked.url)).readText()).size, 2)
        // The older pick, loaded meanwhile, does not come back.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(german.id, vm.uiState.value.selectedSubtitle!!.id)
    }

    @Test fun aiTranslationTurnsOnACopyInThePreferredLanguage() {
        StandIns.start("ai")
        val vm = loaded()
        val english = vm.uiState.value.subtitles.first { it.lang == "eng" }
        vm.selectSubtitle(english)
        // Translation is started only once the English pick is selected.
        waitFor { vm.uiState.value.selectedSubtitle?.lang == "eng" }
        // "de" becomes the lang of the translated copy.
        vm.preferredSubtitleLanguage = "de"
        vm.activateAiTranslation()
        waitFor { !vm.uiState.value.isAiTranslating && vm.uiState.value.selectedSubtitle?.lang == "de" }
        val cues = SubtitleSyncMatcher.parse(File(URI(vm.uiState.value.selectedSubtitle!!.url)).readText())
        // Each line gets the "[German]" prefix while its times stay at the file's 200 and 1 600
        // ms, since no best match ran.
        assertEquals(listOf("[German] Stand-in subtitle, first line", "[German] Stand-in subtitle, second line"), cues.map { it.text })
        assertEquals(listOf(200L, 1_600L), cues.map { it.startMs })
    }
}
