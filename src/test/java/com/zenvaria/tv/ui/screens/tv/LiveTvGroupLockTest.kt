package com.zenvaria.tv.ui.screens.tv

import android.content.Intent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.iptv.IptvStandInServer

/** A playlist group locked behind the profile PIN from its sidebar menu: a wrong PIN is refused, the right one locks it. */
@RunWith(RobolectricTestRunner::class)
class LiveTvGroupLockTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl
    /**
     * Kept so close() can shut the activity after the test; it stays null if the test fails before
     * the launch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @After fun close() { scenario?.close() }

    @OptIn(ExperimentalTestApi::class)
    @Test fun locksAGroupOnlyWithTheProfilePin() {
        // Taken from the app's generated component so the test can read the locked groups that the
        // screen writes.
        val iptv = component.iptvRepositoryProvider.get()
        // Blocks until the profile and the playlist are stored, so the activity finds them when it
        // starts.
        runBlocking {
            component.profileRepositoryProvider.get().createProfile("Anna", pin = "1234")
            // The playlist id "tv" becomes the prefix of the locked-group key that is checked
            // below as "tv::Kids".
            iptv.savePlaylists(listOf(IptvPlaylistEntry("tv", "Home TV", "${server.baseUrl}/playlist.m3u", epgUrl = "${server.baseUrl}/epg.xml")))
        }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        rule.onNodeWithText("Anna").performClick()
        // onNode fails unless exactly one node accepts text, so the PIN field must be the only
        // editable field shown.
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        waitForText("TV")
        // waitForText matches by substring, so "TV" can appear in several nodes; the first one is
        // taken as the entry to the TV screen.
        rule.onAllNodesWithText("TV")[0].performClick()
        waitForText("Little Owls")

        // The Kids group's menu: its second action locks it, after the PIN.
        rule.onNodeWithText("Kids").performSemanticsAction(SemanticsActions.RequestFocus)
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.Menu) }
        waitForText("Lock group")
        // Focus starts on the menu's first action, and Down moves it to the second action, the
        // lock.
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionDown) }
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionCenter) }
        waitForText("Enter the profile PIN to lock Kids")

        rule.onNode(hasSetTextAction()).performTextInput("0000")
        rule.onNodeWithText("OK").performClick()
        waitForText("Wrong PIN")
        // Lets pending work settle, so an empty locked set means the wrong PIN stored nothing
        // rather than that a write has not landed yet.
        rule.waitForIdle()
        assertEquals(emptySet<String>(), iptv.lockedGroups())

        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.onNodeWithText("OK").performClick()
        // waitForIdle runs inside the condition so the UI and its writes can advance between
        // polls; the key is the playlist id and the group name joined by "::".
        rule.waitUntil(5_000) { rule.waitForIdle(); iptv.lockedGroups() == setOf("tv::Kids") }
        // The locked group's channel leaves the guide.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Little Owls").fetchSemanticsNodes().isEmpty() }
        // Channels of unlocked groups stay listed.
        rule.onNodeWithText("Pitchside").assertExists()
    }

    companion object {
        private lateinit var server: IptvStandInServer

        @BeforeClass @JvmStatic fun startServer() { server = IptvStandInServer().start() }
        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }
}
