package com.zenvaria.tv.ui.screens.settings

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.AccountsTestSupport
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.sync.TrackingReadMode
import com.zenvaria.tv.ui.screens.details.discord.DiscordRpcManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.homeserver.HomeServerStub
import stubs.iptv.IptvStandInServer

/** The accounts, media server and IPTV source jobs of the settings screen, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SettingsAccountsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /** The cloud, Trakt, MDBList and Simkl stand-ins, with the app's settings pointed at them. */
    private val support = AccountsTestSupport()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    @Before fun activeProfile() {
        // With a cloud account set up the app starts at its login; only the cloud test sets one up.
        System.clearProperty("zenvaria.supabase.url")
        runBlocking {
            val profiles = component.profileRepositoryProvider.get()
            profiles.setActiveProfile(profiles.createProfile("Ben").id)
        }
    }

    @After fun tearDown() {
        scenario?.close()
        support.close()
    }

    /** Runs the main looper (and its delays) until [condition] holds. */
    private fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            rule.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "not reached in $timeoutMs ms" }
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
    }

    private fun shown(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** A settings row whose title is [title] and whose value is [value]. */
    private fun rowShows(title: String, value: String) = shown(hasClickAction() and hasText(title) and hasText(value))

    private fun row(title: String) = rule.onNode(hasClickAction() and hasText(title))

    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /** Picks the profile, opens settings from the bottom bar and then [section]. */
    private fun openSettings(section: String) {
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
        waitFor { shown(hasText("Ben")) }
        rule.onNodeWithText("Ben").performClick()
        rule.onAllNodesWithText("Settings")[0].performClick()
        rule.onNodeWithText(section).tap()
    }

    /** The code in the text shown as "Enter CODE at URL" (Trakt and Simkl device sign-in). */
    private fun shownDeviceCode(): String {
        waitFor { shown(hasText("Enter ", substring = true)) }
        val text = rule.onNode(hasText("Enter ", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text]
            .first { it.text.startsWith("Enter ") }.text
        return text.removePrefix("Enter ").substringBefore(" at ")
    }

    private fun typeInto(field: Int, text: String) = rule.onAllNodes(hasSetTextAction())[field].performTextInput(text)

    /** Trakt by device code (the stand-in approves it), a read mode and the Trakt write switch, then disconnect. */
    @Test fun traktConnectedByDeviceCodeTrackingModesSetAndDisconnected() {
        val trakt = component.traktRepositoryProvider.get()
        val tracking = component.syncProviderStoreProvider.get()
        openSettings("Accounts")
        row("Trakt").tap()
        assertTrue(support.trakt.decide(shownDeviceCode(), true))
        waitFor { rowShows("Trakt", "Connected") }
        assertTrue(trakt.isConnected())

        // Connected, Trakt is offered as a read source and written to; both can be changed here.
        assertEquals(TrackingReadMode.AUTO, tracking.getTrackingPreferences().watchlistReadMode)
        row("Read watchlist from").tap()
        waitFor { tracking.getTrackingPreferences().watchlistReadMode == TrackingReadMode.TRAKT }
        assertEquals(true, tracking.getTrackingPreferences().writeToTrakt)
        row("Write to Trakt").tap()
        waitFor { tracking.getTrackingPreferences().writeToTrakt == false }

        row("Trakt").tap()
        rule.onNodeWithText("Disconnect Trakt?").assertExists()
        rule.onNodeWithText("OK").tap()
        waitFor { rowShows("Trakt", "Not connected") }
        assertFalse(trakt.isConnected())
    }

    /** MDBList by API key (an unknown key refused; the remote's Centre opens the key dialog), Simkl by PIN (denied on the other device, then approved). */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun mdbListConnectedByKeyAndSimklByPin() {
        support.mdbList.addApiKey("mdb-key", "viewer")
        openSettings("Accounts")
        listOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER).forEach(::pressKey)
        typeInto(0, "not-a-key")
        listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER).forEach(::pressKey) // the key sent by the remote's OK
        waitFor { shown(hasText("MDBList refused the key")) }
        assertFalse(component.mdbListRepositoryProvider.get().isConnected())
        row("MDBList").tap()
        typeInto(0, "mdb-key")
        rule.onNodeWithText("OK").tap()
        waitFor { rowShows("MDBList", "Connected") }
        assertTrue(component.mdbListRepositoryProvider.get().isConnected())

        row("Simkl").tap()
        val denial = """{"code": "${shownDeviceCode()}", "approve": false}"""
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(support.simkl.baseUrl() + "pin").post(denial.toRequestBody()).build()).execute().close()
        waitFor { shown(hasText("Simkl PIN failed: Code denied")) }
        assertTrue(rowShows("Simkl", "Not connected"))
        row("Simkl").tap()
        assertTrue(support.simkl.approvePin(shownDeviceCode(), "viewer"))
        waitFor { rowShows("Simkl", "Connected") }
        assertTrue(component.simklAuthManagerProvider.get().isConnected())
    }

    /**
     * The cloud account (signed in at the app's start): signed out, an account created in the e-mail dialog, out and
     * in with it, out; a pair code cancelled stops polling (its later approval signs nothing in), one approved signs in.
     */
    @Test fun cloudSignedInByEmailAndByPairCodeThenDisconnected() {
        System.setProperty("zenvaria.supabase.url", support.cloud.baseUrl())
        val auth = component.authRepositoryProvider.get()
        runBlocking { assertTrue(auth.signUpWithEmail("ben@example.org", "secret-1").isSuccess) }
        fun signOut() {
            row("Cloud account").tap()
            rule.onNodeWithText("Sign out of the cloud account?").assertExists()
            rule.onNodeWithText("OK").tap()
            waitFor { rowShows("Cloud account", "Not connected") }
            assertFalse(auth.isAuthenticated())
        }
        fun byEmail(button: String) {
            row("Sign in with e-mail").tap()
            typeInto(0, "eva@example.org")
            typeInto(1, "secret-2")
            rule.onNodeWithText(button).tap()
            waitFor { rowShows("Cloud account", "Connected") }
            assertTrue(auth.isAuthenticated())
        }
        fun pairCode(): String {
            row("Cloud account").tap()
            waitFor { shown(hasText("Code ", substring = true)) }
            return rule.onAllNodes(hasText("Code ", substring = true))[0].fetchSemanticsNode().config[SemanticsProperties.Text]
                .first { it.text.startsWith("Code ") }.text.removePrefix("Code ")
        }
        openSettings("Accounts")
        signOut()
        byEmail("Create account")
        signOut()
        byEmail("Sign in")

        signOut()
        val cancelled = pairCode()
        rule.onNodeWithText("Cancel").tap()
        assertTrue(support.cloud.approvePairCode("eva@example.org", cancelled))
        repeat(8) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        assertTrue(rowShows("Cloud account", "Not connected"))
        assertTrue(support.cloud.approvePairCode("eva@example.org", pairCode()))
        waitFor { rowShows("Cloud account", "Connected") }
        assertTrue(auth.isAuthenticated())
    }

    /** Discord rich presence signs in against the Discord stand-in and out again. */
    @Test fun discordLoggedInAndOut() {
        StandIns.discord()
        openSettings("Accounts")
        row("Discord").tap()
        waitFor { rowShows("Discord", "Connected") }
        assertTrue(DiscordRpcManager.isLoggedInFlow.value)
        row("Discord").tap()
        waitFor { rowShows("Discord", "Not connected") }
    }

    /** A media server: a wrong password is refused, the right one connects and the connection test passes. */
    @Test fun homeServerAddedAfterWrongPasswordRefusedAndConnectionTested() {
        val server = HomeServerStub().start()
        val homeServers = component.homeServerRepositoryProvider.get()
        fun add(password: String) {
            row("Add media server").tap()
            listOf(server.baseUrl, "Den", "anna", password).forEachIndexed { i, v -> typeInto(i, v) }
            rule.onNodeWithText("OK").tap()
        }
        openSettings("Media servers")
        add("wrong")
        waitFor { shown(hasText("answered 401", substring = true)) }
        assertTrue(homeServers.getConnections().isEmpty())
        add("popcorn")
        waitFor { shown(hasText("Connected to Den")) }
        assertEquals(listOf("Den"), homeServers.getConnections().map { it.displayName })
        row("Test connection").tap()
        waitFor { shown(hasText("Media server reachable")) }
        server.stop()
    }

    /** Types [values] into the IPTV source dialog's text fields (Android EditTexts), from the first. */
    private fun typeIntoSourceDialog(vararg values: String) {
        rule.waitForIdle()
        scenario!!.onActivity { activity ->
            val fields = mutableListOf<EditText>()
            fun collect(v: View) { if (v is EditText) fields += v else if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
            collect(activity.window.decorView)
            values.forEachIndexed { i, value -> fields[i].setText(value) }
        }
        rule.waitForIdle()
    }

    private fun pressKey(code: Int) {
        scenario!!.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        rule.waitForIdle()
    }

    /** An Xtream account added by the remote's keys: each field opened with Centre, typed into and closed with Back. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun xtreamAccountAddedByTheRemote() {
        val iptv = IptvStandInServer().start()
        val repository = component.iptvRepositoryProvider.get()
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        openSettings("IPTV")
        row("Add playlist").tap()
        rule.waitForIdle()
        // From the Name row: Left twice reaches the Xtream type, Centre picks it, Right twice goes back to the Name row.
        listOf(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT).forEach(::pressKey)
        for (value in listOf("Panel", iptv.baseUrl, iptv.username, iptv.password)) {
            pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
            scenario!!.onActivity { (it.window.decorView.findFocus() as EditText).append(value) }
            listOf(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN).forEach(::pressKey)
        }
        listOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER).forEach(::pressKey)
        waitFor { repository.observeConfig().value.playlists.any { it.name == "Panel" } }
        assertEquals(IptvRepository.xtreamPlaylistUrl(iptv.baseUrl, iptv.username, iptv.password), repository.observeConfig().value.playlists.single().m3uUrl)
        iptv.stop()
    }

    /** M3U playlists edited, moved up, turned off and deleted from their rows; a live group moved down. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun playlistEditedReorderedDisabledDeletedAndGroupMoved() {
        val iptv = IptvStandInServer().start()
        val repository = component.iptvRepositoryProvider.get()
        val url = "${iptv.baseUrl}/playlist.m3u"
        runBlocking { repository.savePlaylists(listOf(IptvPlaylistEntry("p1", "Home list", url), IptvPlaylistEntry("p2", "Second", url))) }
        fun playlists() = rule.waitForIdle().let { repository.observeConfig().value.playlists }
        // A playlist row's buttons: categories, on/off, edit, up, down, delete.
        fun buttons(name: String) = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(name)))
        openSettings("IPTV")
        waitFor { shown(hasText("Second")) }

        buttons("Home list")[2].tap()
        typeIntoSourceDialog("Den list")
        rule.onNodeWithText("Save").tap()
        waitFor { playlists().first().name == "Den list" }
        assertEquals(url, playlists().first().m3uUrl)

        buttons("Second")[3].tap()
        waitFor { playlists().map { it.id } == listOf("p2", "p1") }
        buttons("Second")[1].tap()
        waitFor { !playlists().single { it.id == "p2" }.enabled }
        buttons("Second")[5].tap()
        waitFor { playlists().map { it.id } == listOf("p1") }

        // Its live groups: the first is picked up with its hold button and moved down a row with the D-pad.
        runBlocking { repository.loadSnapshot(forceRefresh = true) }
        val before = repository.orderedGroups("p1")
        buttons("Den list")[0].tap()
        waitFor { shown(hasText(before[1])) }
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(before[0])), useUnmergedTree = true)[1].tap()
        pressKey(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor { repository.orderedGroups("p1").take(2) == listOf(before[1], before[0]) }
        iptv.stop()
    }
}
