/*
 * Tests PluginViewModel against one PluginRepoServer, started before and stopped after all tests
 * of the class. Each test makes view models through AppViewModelFactory and polls uiState with
 * waitFor, which idles the main looper between checks. The first test walks through adding a
 * repository, installing, searching, reloading in a new view model and uninstalling, in that
 * order, each step waiting for the state the one before produced.
 */
package com.zenvaria.tv.ui.screens.plugin

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.navigation.AppViewModelFactory
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.plugins.PluginRepoServer

/** Extension repositories, installing an extension and searching through it, as the settings' plugins section does. */
@RunWith(RobolectricTestRunner::class)
class PluginViewModelTest {
    /**
     * Re-read on every access from the application's generated component.
     */
    private val component: SingletonCImpl
        get() = ApplicationProvider.getApplicationContext<Hilt_ZenvariaApplication>().generatedComponent() as SingletonCImpl

    private fun newViewModel() = AppViewModelFactory(component).create(PluginViewModel::class.java)

    /**
     * Up to 200 rounds of idling, checking and sleeping 25 ms, about 5 s in all, before failing
     * with the last state in the message. It returns the state that met the condition, so
     * assertions read one snapshot.
     */
    private fun waitFor(vm: PluginViewModel, what: (PluginUiState) -> Boolean): PluginUiState {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what(vm.uiState.value)) return vm.uiState.value
            Thread.sleep(25)
        }
        throw AssertionError("timed out: ${vm.uiState.value}")
    }

    @Test
    fun addsARepositoryInstallsAnExtensionAndSearchesThroughIt() {
        val vm = newViewModel()
        vm.addRepository(server.repositoryUrl)
        // Waits for both a non-empty list and loading done, so the list is not read mid-update.
        val listed = waitFor(vm) { it.availablePlugins.isNotEmpty() && !it.isLoading }
        assertEquals(listOf("Stand-in Extensions"), listed.repositories.map { it.name })
        assertEquals(listOf("StandInCatalog", "StandInSeries"), listed.availablePlugins.map { it.internalName })

        vm.installPlugin(listed.availablePlugins.first { it.internalName == "StandInSeries" })
        // installingPlugin back to null means the install ended; error must then still be null.
        val installed = waitFor(vm) { it.installingPlugin == null && it.installedPlugins.isNotEmpty() }
        assertEquals(null, installed.error)
        assertEquals(listOf("Stand-in Series"), installed.loadedProviders)

        // The series extension only gives the series of the catalog that hold every word.
        vm.search("  harbor  ")
        // The padded, lower-case query still finds "Harbor Watch", so surrounding spaces and
        // letter case do not block the match.
        val found = waitFor(vm) { !it.isLoading && it.searchResults.isNotEmpty() }
        assertEquals(listOf("Harbor Watch"), found.searchResults.map { it.name })
        assertEquals("Stand-in Series", found.searchResults.single().apiName)

        // A view model made later (the app restarted) loads the installed extension from its file.
        val again = newViewModel()
        // Waits for both lists, since the repository and the installed extension come back
        // separately.
        val reloaded = waitFor(again) { it.installedPlugins.isNotEmpty() && it.availablePlugins.isNotEmpty() }
        assertTrue("Stand-in Series" in reloaded.loadedProviders)
        assertEquals(listOf("StandInCatalog", "StandInSeries"), reloaded.availablePlugins.map { it.internalName })

        // Uninstalls through the first view model; only its state is checked afterwards.
        vm.uninstallPlugin("StandInSeries")
        val removed = waitFor(vm) { it.installedPlugins.isEmpty() }
        assertTrue(removed.loadedProviders.none { it == "Stand-in Series" })
    }

    @Test
    fun anAddressThatIsNoRepositoryIsNotAdded() {
        val vm = newViewModel()
        // This address is on the same server but is not the repository URL; the view model must
        // set an error and keep the repository list empty.
        vm.addRepository(server.baseUrl + "/plugins.json")
        val state = waitFor(vm) { it.error != null }
        assertNotNull(state.error)
        assertTrue(state.repositories.isEmpty())
    }

    companion object {
        private lateinit var server: PluginRepoServer

        @JvmStatic
        @BeforeClass
        fun startStandIn() {
            server = PluginRepoServer().start()
        }

        @JvmStatic
        @AfterClass
        fun stopStandIn() {
            server.stop()
        }
    }
}
