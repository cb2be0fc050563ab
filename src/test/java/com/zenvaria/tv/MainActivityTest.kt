/*
 * Drives the main activity under Robolectric through profile selection, profile editing, PIN
 * locks, back and exit handling, deep links and cloud sign-in. Each test first fills repositories
 * taken from the Hilt singleton component, then launches the activity with an optional link and
 * taps through the Compose tree by visible text. Results are checked both on screen and in the
 * profile repository's state. Text fields are found by their set-text action and addressed by
 * position, so the field order on each screen matters.
 */
package com.zenvaria.tv

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import standin.cloud.CloudAccountServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The rule starts no activity itself; it finds the composition of whichever activity the test
     * launched through ActivityScenario.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * These are getters, so each access reads the current application, component and repository
     * again.
     */
    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl
    private val profiles get() = component.profileRepositoryProvider.get()

    /**
     * A given link becomes the intent's data, the same way a link from outside arrives.
     */
    private fun launch(uri: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(app, MainActivity::class.java).apply { uri?.let { data = Uri.parse(it) } })

    /**
     * Blocks until the repository call returns, so the profile exists before the activity reads
     * the stored profiles.
     */
    private fun addProfile(name: String, pin: String? = null): Profile = runBlocking { profiles.createProfile(name, pin = pin) }

    /**
     * Profiles stored before launch appear on the selection screen.
     */
    @Test fun startsOnProfileSelectionWithTheStoredProfiles() {
        addProfile("Anna")
        addProfile("Ben")
        launch()
        rule.onNodeWithText("Who's watching?").assertIsDisplayed()
        rule.onNodeWithText("Anna").assertIsDisplayed()
        rule.onNodeWithText("Ben").assertIsDisplayed()
    }

    @Test fun addsEditsAndDeletesProfiles() {
        launch()
        rule.onNodeWithText("Add profile").performClick()
        // Saving with an empty name is refused with a prompt; the later check for exactly one
        // profile shows it stored nothing.
        rule.onNodeWithText("Save").performClick()
        rule.onNodeWithText("Enter a name").assertIsDisplayed()

        // Field 0 is the name field and field 1 the PIN field on the profile form.
        rule.onAllFields()[0].performTextInput("Anna")
        rule.onNodeWithText("Save").performClick()
        // Lets the save and the recomposition finish before the repository's current value is
        // read.
        rule.waitForIdle()
        assertEquals(listOf("Anna"), profiles.profiles.value.map { it.name })

        rule.onNodeWithText("Manage profiles").performClick()
        rule.onNodeWithText("Anna").performClick()
        rule.onAllFields()[0].performTextReplacement("Anne")
        rule.onAllFields()[1].performTextInput("4321")
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
        // Same id with the new name and PIN: the edit changes the profile in place rather than
        // adding another.
        assertEquals(Profile(profiles.profiles.value[0].id, "Anne", pin = "4321"), profiles.profiles.value[0])

        // The delete button's description carries the profile's current name, so it must use the
        // edited one.
        rule.onNodeWithContentDescription("Delete Anne").performClick()
        rule.waitForIdle()
        assertTrue(profiles.profiles.value.isEmpty())
    }

    @Test fun lockedProfileOpensOnlyWithItsPin() {
        val anna = addProfile("Anna", pin = "1234")
        val scenario = launch()
        rule.onNodeWithText("Anna").performClick()
        // A wrong PIN shows an error and keeps the PIN prompt in place of the selection screen.
        rule.onAllFields()[0].performTextInput("1111")
        rule.onNodeWithText("Wrong PIN").assertIsDisplayed()
        rule.onNodeWithText("Who's watching?").assertDoesNotExist()

        rule.onAllFields()[0].performTextInput("1234")
        rule.waitForIdle()
        // The right PIN makes the locked profile the active one.
        assertEquals(anna, runBlocking { profiles.getActiveProfile() })

        // Switching clears the profile's caches and the active profile.
        rule.onNodeWithText("Switch profile").performClick()
        rule.onNodeWithText("Who's watching?").assertIsDisplayed()
        assertEquals(null, runBlocking { profiles.getActiveProfile() })

        // In manage mode too, the locked profile opens for editing only after its PIN.
        rule.onNodeWithText("Manage profiles").performClick()
        rule.onNodeWithText("Anna").performClick()
        rule.onNodeWithText("Save").assertDoesNotExist()
        rule.onAllFields()[0].performTextInput("1234")
        rule.onNodeWithText("Save").performClick()
        rule.onNodeWithText("Done").performClick()

        // A link that comes now waits for a picked profile, and so for its PIN.
        StandIns.tmdb()
        // The link is delivered to the running activity through onNewIntent, not through a fresh
        // launch.
        scenario.onActivity {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(it, Intent(app, MainActivity::class.java).setData(Uri.parse("zenvaria://open/movie/101")))
        }
        rule.waitForIdle()
        // With no active profile the link is held until a profile is picked, and for a locked
        // profile until its PIN is typed.
        rule.onNodeWithText("Who's watching?").assertIsDisplayed()
        rule.onNodeWithText("Anna").performClick()
        rule.onAllFields()[0].performTextInput("1234")
        // The title appears only once the held link has opened its details screen; loading may
        // take a while, hence the long wait.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Harbor Lights").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun pickedProfileReachesTheMainScreensAndBackAsksToExit() {
        addProfile("Ben")
        val scenario = launch()
        rule.onNodeWithText("Ben").performClick()
        // Several nodes carry this text, so the first is taken.
        rule.onAllNodesWithText("Search").onFirst().performClick()
        rule.onAllNodesWithText("Search titles and people").onFirst().assertExists()
        // Back from a main screen returns to Home instead of leaving the app.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back on the home screen (its profile switch over the bar).
        rule.onNodeWithText("Switch profile").assertIsDisplayed()
        // Home from Search's top strip is the same Home, so Back from it still asks to exit.
        rule.onAllNodesWithText("Search").onFirst().performClick()
        rule.onAllNodesWithText("Home").onFirst().performClick()
        rule.onNodeWithText("Switch profile").assertIsDisplayed()

        // Back on Home asks before exiting; Stay closes the dialog and Exit finishes the activity.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Exit Zenvaria TV?").assertIsDisplayed()
        rule.onNodeWithText("Stay").performClick()
        rule.onNodeWithText("Exit Zenvaria TV?").assertDoesNotExist()

        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Exit").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun deepLinksOpenSettingsAndDetailsForTheActiveProfile() {
        val ben = addProfile("Ben")
        // With a profile already active, links open directly without the selection screen.
        runBlocking { profiles.setActiveProfile(ben.id) }
        StandIns.tmdb()
        // The addon address is encoded so its own query with "?" and "&" stays inside the url
        // parameter; the dialog shows it decoded.
        launch("zenvaria://install-addon?url=" + Uri.encode("http://127.0.0.1:7000/manifest.json?a=1&b=2"))
        rule.onNodeWithText("http://127.0.0.1:7000/manifest.json?a=1&b=2").assertIsDisplayed()
        rule.onNodeWithText("Cancel").performClick()

        // Season and episode come from the query and appear in the resume button's label.
        launch("zenvaria://continue-watching/tv/201?season=2&episode=1")
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Continue S2 E1").fetchSemanticsNodes().isNotEmpty() }

        launch("zenvaria://open/movie/101")
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Harbor Lights").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun barHomeOpensHomeAfterAnInstallLink() {
        addProfile("Ben")
        StandIns.tmdb()
        val addon = StandIns.addon()
        // No profile is active here, so the install link waits for the profile pick before its
        // confirmation.
        launch("zenvaria://install-addon?url=" + Uri.encode(addon.manifestUrl))
        rule.onNodeWithText("Ben").performClick()
        rule.onNodeWithText("OK").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Installed Stand-in Addon One").fetchSemanticsNodes().isNotEmpty() }
        // The bar's items are the last nodes with their names (the library's top strip has a Home too).
        for (item in listOf("Home", "Watchlist", "Home")) rule.onAllNodesWithText(item).onLast().performClick()
        rule.onAllNodesWithText("Install addon by URL").assertCountEquals(0)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Trending Movies").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun cloudLoginLeadsToProfileSelectionWithTheAccountsProfiles() {
        // The local account server is closed by use when the block ends.
        CloudAccountServer().use { cloud ->
            cloud.start()
            // These properties point the app's cloud client at the local server; the finally block
            // clears them so later tests do not see them.
            System.setProperty("zenvaria.supabase.url", cloud.baseUrl())
            System.setProperty("zenvaria.supabase.key", "anon-key")
            try {
                // An account whose profiles were saved from another device; this one has none.
                val auth = component.authRepositoryProvider.get()
                // Builds an account whose only profile lives in the cloud: sign up, add and push a
                // profile, empty the local list, then sign out so launch shows sign-in.
                runBlocking {
                    auth.signUpWithEmail("viewer@example.test", "secret-1")
                    addProfile("Sam")
                    component.cloudSyncRepositoryProvider.get().pushToCloud()
                    profiles.replaceProfiles(emptyList())
                    auth.signOut()
                }
                launch()
                rule.onNodeWithText("Sign in to your account").assertIsDisplayed()
                rule.onAllFields()[0].performTextInput("viewer@example.test")
                rule.onAllFields()[1].performTextInput("wrong-pw")
                rule.onNodeWithText("Sign in").performClick()
                // A wrong password shows a message containing this text instead of the profile
                // screen.
                rule.waitUntil(5_000) { rule.onAllNodesWithText("Sign-in failed", substring = true).fetchSemanticsNodes().isNotEmpty() }

                rule.onAllFields()[1].performTextReplacement("secret-1")
                rule.onNodeWithText("Sign in").performClick()
                // After a correct sign-in the account's profiles are fetched and listed for
                // selection.
                rule.waitUntil(10_000) { rule.onAllNodesWithText("Sam").fetchSemanticsNodes().isNotEmpty() }
                rule.onNodeWithText("Who's watching?").assertIsDisplayed()
            } finally {
                System.clearProperty("zenvaria.supabase.url")
                System.clearProperty("zenvaria.supabase.key")
            }
        }
    }

    /**
     * Every node that accepts text input, in tree order.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllFields() =
        onAllNodes(androidx.compose.ui.test.hasSetTextAction())
}
