/*
 * Robolectric tests that drive the settings screens of MainActivity through Compose semantics,
 * D-pad key events and, for the IPTV dialog, Android EditTexts, then check the saved result in
 * repositories, the settings DataStore or SharedPreferences. Each test launches the activity
 * itself and picks the profile "Ben", which activeProfile creates before every test. openSettings
 * then enters settings, and the test opens its section. Repositories come from the application's
 * generated Hilt component, so the test reads the same objects the screens write to. Tests with
 * the television qualifier turn touch mode off before sending remote keys. Tests that start a
 * local server stop it after their scenario closes.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.preferences.core.edit
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.StandIns
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.test.onNodeWithContentDescription
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.model.StalkerCatalogKind
import stubs.iptv.IptvStandInServer
import stubs.plugins.PluginRepoServer

/**
 * Robolectric sets up a fresh application for each test, so the profile and any stored settings
 * from one test do not reach the next through the component.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * An empty rule launches no activity; it only finds nodes in whichever activity a test has
     * launched through ActivityScenario.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, so each use reads the application of the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    /**
     * The cast to the generated singleton component gives direct access to its provider fields,
     * such as profileRepositoryProvider, without an injection point in the test.
     */
    private val component get() = app.generatedComponent() as SingletonCImpl

    /**
     * Every launch shows "Ben", and openSettings waits for and clicks that name.
     */
    @Before fun activeProfile() {
        runBlocking {
            val profiles = component.profileRepositoryProvider.get()
            // The id of the newly created profile becomes the active one; runBlocking finishes
            // both suspend calls before the activity starts.
            profiles.setActiveProfile(profiles.createProfile("Ben").id)
        }
    }

    /**
     * The optional uri becomes the intent's data, which is how the deep-link test passes its
     * install link. Callers wrap the returned scenario in use, so it is closed even when an
     * assertion fails.
     */
    private fun launch(uri: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(app, MainActivity::class.java).apply { uri?.let { data = Uri.parse(it) } })

    /**
     * Matches one clickable node that carries the title text; a row's title and value merge into
     * that node, so hasText("On") can be checked on it too.
     */
    private fun row(title: String) = rule.onNode(hasClickAction() and hasText(title))

    /**
     * Fails after 10 s if no node matches. With substring false, one of a node's texts must equal
     * text exactly.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Picks the profile and opens settings from the bottom bar. */
    private fun openSettings() {
        // The profile list may take a while to appear after launch, hence the wait before the
        // click.
        waitFor("Ben")
        rule.onNodeWithText("Ben").performClick()
        // Several nodes can carry "Settings"; the last one is clicked, and onLast fails if there
        // is none.
        rule.onAllNodes(hasText("Settings")).onLast().performClick()
    }

    /**
     * Changes a setting, closes the activity, then launches a new one to show that the value was
     * stored rather than only held in memory.
     */
    @Test fun preferenceToggleIsKeptAfterRestart() {
        val first = launch()
        openSettings()
        rule.onNodeWithText("Playback").performClick()
        // The assert first checks that the row starts at "On", so the click is known to turn it
        // off.
        row("Play next episode automatically").assert(hasText("On")).performClick()
        // Waits until the row itself shows "Off", so the write has gone through the screen before
        // the activity is closed.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Play next episode automatically") and hasText("Off")).fetchSemanticsNodes().isNotEmpty() }
        // The first activity is closed before the second launch, so only one MainActivity is left
        // for the rule to search.
        first.close()

        // A new activity (and view model) reads the stored value.
        launch()
        openSettings()
        rule.onNodeWithText("Playback").performClick()
        row("Play next episode automatically").assert(hasText("Off"))
    }

    @Test fun addonInstalledByDeepLinkAndMalformedUrlRefused() {
        val addon = StandIns.addon()
        // Uri.encode escapes the manifest URL so that its own ':', '/' and '?' stay inside the url
        // query value of the link.
        launch("zenvaria://install-addon?url=" + Uri.encode(addon.manifestUrl)).use { _ ->
            rule.onNodeWithText(addon.manifestUrl).assertIsDisplayed()
            rule.onNodeWithText("OK").performClick()
            waitFor("Stand-in Addon One")
            // getInstalledAddons is a flow; first() takes its current list, which must hold
            // exactly the one manifest URL.
            assertEquals(listOf(addon.manifestUrl), runBlocking { component.streamRepositoryProvider.get().getInstalledAddons().first().map { it.url } })

            row("Install addon by URL").performClick()
            // An ftp address is refused. The count staying at 1 shows the refusal added nothing
            // beside the earlier addon.
            rule.onNode(hasSetTextAction()).performTextInput("ftp://nowhere")
            rule.onNodeWithText("OK").performClick()
            waitFor("Not an addon URL")
            assertEquals(1, runBlocking { component.streamRepositoryProvider.get().getInstalledAddons().first().size })
        }
    }

    /** A click through the node's click action (a row may sit out of view). */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /** Types [values] into the text fields of the IPTV source dialog (Android EditTexts), in order. */
    private fun typeIntoSourceDialog(scenario: ActivityScenario<MainActivity>, vararg values: String) {
        // Waiting for idle first lets the dialog's views be attached before the tree is searched.
        rule.waitForIdle()
        scenario.onActivity { activity ->
            val fields = mutableListOf<EditText>()
            // Depth-first walk of the view tree, so fields are collected in the order they appear
            // in the hierarchy.
            fun collect(v: View) { if (v is EditText) fields += v else if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
            collect(activity.window.decorView)
            // value i goes to the i-th EditText found; more values than fields throws
            // IndexOutOfBoundsException. setText acts on the Android views directly, which the
            // Compose semantics actions cannot reach.
            values.forEachIndexed { i, value -> fields[i].setText(value) }
        }
        // Lets the screen take in the new texts before the test presses Save.
        rule.waitForIdle()
    }

    @Test fun playlistAddedInSourceDialogAndGroupHidden() {
        val iptv = IptvStandInServer().start()
        val repository = component.iptvRepositoryProvider.get()
        launch().use { scenario ->
            openSettings()
            rule.onNodeWithText("IPTV").tap()
            row("Add playlist").tap()
            rule.onNodeWithText("IPTV source").assertIsDisplayed()
            typeIntoSourceDialog(scenario, "Home list", "${iptv.baseUrl}/playlist.m3u")
            rule.onNodeWithText("Save").tap()
            // Waits on the repository's config rather than the screen, so the test goes on only
            // once the playlist is saved.
            rule.waitUntil(10_000) { repository.observeConfig().value.playlists.any { it.m3uUrl == "${iptv.baseUrl}/playlist.m3u" } }
            // single() also checks that exactly one playlist was saved.
            val playlist = repository.observeConfig().value.playlists.single()
            waitFor("Home list")
            // A forced load fetches the playlist's groups from the local server, so the categories
            // page has groups to list.
            runBlocking { repository.loadSnapshot(forceRefresh = true) }

            // Its categories page lists the live groups; a tap hides one.
            rule.onNodeWithContentDescription("Categories").tap()
            waitFor("Sports")
            rule.onNodeWithText("Sports").tap()
            // Hidden groups are keyed by the playlist id together with the group name.
            rule.waitUntil(10_000) { PlaylistGroupKey.build(playlist.id, "Sports") in repository.hiddenGroups() }
            // "News" staying visible shows that the tap hid only the group it touched.
            assertEquals(false, PlaylistGroupKey.build(playlist.id, "News") in repository.hiddenGroups())
        }
        iptv.stop()
    }

    @Test fun stalkerPortalAddedAndVodCategorySkipped() {
        val iptv = IptvStandInServer().start()
        val repository = component.iptvRepositoryProvider.get()
        launch().use { scenario ->
            openSettings()
            rule.onNodeWithText("IPTV").tap()
            row("Add playlist").tap()
            // Switches the source dialog to the Stalker type, which has three fields: name, portal
            // URL and a third value.
            rule.onNodeWithText("Stalker").tap()
            typeIntoSourceDialog(scenario, "Portal", "${iptv.baseUrl}/c/", "00:1A:79:00:00:01")
            rule.onNodeWithText("Save").tap()
            // stalkerPortals, not playlists, must gain the entry.
            rule.waitUntil(10_000) { repository.observeConfig().value.stalkerPortals.isNotEmpty() }
            val portal = repository.observeConfig().value.stalkerPortals.single()
            // The portal URL is stored as typed, trailing slash included.
            assertEquals("${iptv.baseUrl}/c/", portal.portalUrl)

            // The movies tab lists the portal's VOD categories; a tap leaves one out of search.
            rule.onNodeWithContentDescription("Categories").tap()
            rule.onNodeWithText("Movies").tap()
            waitFor("Comedy")
            rule.onNodeWithText("Comedy").tap()
            // The key is built from the portal id and "11", not from the shown name "Comedy", and
            // it is checked in the movies list of hidden categories.
            rule.waitUntil(10_000) { PlaylistGroupKey.build(portal.id, "11") in repository.hiddenStalkerCategories(StalkerCatalogKind.MOVIES) }
            // Once skipped, the category's row also shows "Skipped".
            waitFor("Skipped")
        }
        iptv.stop()
    }

    @Test fun telegramSettingsSavedAndMalformedGatewayRefused() {
        val telegram = component.telegramRepositoryProvider.get()
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("Accounts").tap()
            row("Telegram").tap()
            rule.onNodeWithText("Telegram sources").tap()
            // Input that is not a URL; after Save, the enabled setting stays false.
            rule.onNode(hasSetTextAction()).performTextInput("not a url")
            rule.onNodeWithText("Save").tap()
            assertEquals(false, telegram.isEnabledSetting())

            // Replacement rather than input, so the earlier text is gone instead of having the new
            // address appended to it.
            rule.onNode(hasSetTextAction()).performTextReplacement("http://127.0.0.1:9/gateway")
            rule.onNodeWithText("Save").tap()
            rule.waitUntil(5_000) { telegram.isEnabledSetting() }
            assertEquals("http://127.0.0.1:9/gateway", telegram.gatewaySetting())
            // Both the stored setting and isEnabled() must read as on once a well-formed gateway
            // is saved.
            assertEquals(true, telegram.isEnabled())
        }
    }

    /** On a TV the Telegram page's rows are reached by Down, through the gateway field, to Save. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun telegramSaveReachedByDown() {
        val telegram = component.telegramRepositoryProvider.get()
        // Out of touch mode, focus moves with D-pad keys as on a TV; in touch mode the key
        // sequence would not move focus.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        launch().use { scenario ->
            openSettings()
            rule.onNodeWithText("Accounts").tap()
            row("Telegram").tap()
            waitFor("Telegram sources")
            rule.onNode(hasSetTextAction()).performTextReplacement("http://127.0.0.1:9/gateway")
            // Focus is placed in the gateway field as the fixed starting point for the key
            // sequence below.
            rule.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.RequestFocus)
            // From the field: Up to "Telegram sources" (turned on), Down twice past the field to
            // "Search only when asked", Down to Save.
            scenario.remote(android.view.KeyEvent.KEYCODE_DPAD_UP, android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_DPAD_DOWN,
                android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER)
            // Only the final Centre on Save stores the settings, so the enabled flag turning true
            // shows that the whole key path worked.
            rule.waitUntil(5_000) { telegram.isEnabledSetting() }
            assertEquals("http://127.0.0.1:9/gateway", telegram.gatewaySetting())
        }
    }

    /** An installed addon is turned off, then deleted, from its row. */
    @Test fun addonTurnedOffAndDeleted() {
        val streams = component.streamRepositoryProvider.get()
        // Installed before launch, so the Addons page lists the addon when it first opens.
        runBlocking { streams.installAddonFromUrl(StandIns.addon().manifestUrl) }
        // Waits for idle, then takes the flow's current list, so the screen's writes have landed
        // before the check.
        fun installed() = rule.waitForIdle().let { runBlocking { streams.getInstalledAddons().first() } }
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("Addons").tap()
            waitFor("Stand-in Addon One")
            val name = hasAnySibling(hasText("Stand-in Addon One"))
            // The one clickable node that reads "On" and sits beside the addon's name is its
            // on/off switch.
            rule.onNode(hasClickAction() and hasText("On") and name).tap()
            rule.waitUntil(5_000) { installed().single().isEnabled.not() }
            // The last clickable node beside the name is the delete button.
            rule.onAllNodes(hasClickAction() and name).onLast().tap()
            rule.waitUntil(5_000) { installed().isEmpty() }
        }
    }

    /** A quality filter is added with its pattern, turned off and deleted in its dialog; a bad pattern is refused. */
    @Test fun qualityFilterAddedToggledAndDeleted() {
        // The filters live in their own SharedPreferences file. filters() joins all stored values
        // into one string, so a substring check can find a JSON field.
        val stored = app.getSharedPreferences("stream_quality_filters", android.content.Context.MODE_PRIVATE)
        fun filters() = stored.all.values.joinToString()
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("Playback").performClick()
            row("Quality filters").tap()
            rule.onNodeWithText("Add filter").tap()
            // Index 1 is the dialog's second text field, the pattern. "(CAM" has an unclosed
            // group, so it is not a valid regular expression.
            rule.onAllNodes(hasSetTextAction())[1].performTextInput("(CAM")
            rule.onNodeWithText("OK").tap()
            waitFor("Not a valid pattern")
            rule.onNodeWithText("Add filter").tap()
            // In Kotlin source "\\bCAM\\b" is the text \bCAM\b, a word-bounded match of CAM.
            rule.onAllNodes(hasSetTextAction())[1].performTextInput("\\bCAM\\b")
            rule.onNodeWithText("OK").tap()
            waitFor("\\bCAM\\b")
            // The row's chips: on/off, edit, delete.
            val chips = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("\\bCAM\\b")))
            chips[0].tap()
            // After the on/off chip is tapped, the stored JSON must contain "enabled":false.
            rule.waitUntil(5_000) { "\"enabled\":false" in filters() }
            chips[2].tap()
            waitFor("No filters")
            // After the delete, all stored values joined come to "[]", an empty list.
            assertEquals("[]", filters())
        }
    }

    /** A catalog is added by URL, renamed, moved up a place and deleted through its row's buttons. */
    @Config(qualifiers = "w1280dp-h2400dp")
    @Test fun catalogAddedRenamedMovedUpAndDeleted() {
        val catalogs = component.catalogRepositoryProvider.get()
        // The saved list, once the screen's work has run.
        fun titles() = rule.waitForIdle().let { runBlocking { catalogs.getCatalogs() }.map { it.title } }
        // A row's buttons: rename, up, down, copy, delete.
        fun buttons(title: String) = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(title)))
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("Catalogs").tap()
            row("Add catalog").tap()
            // Field 0 takes the catalog's URL and field 1 its title.
            rule.onAllNodes(hasSetTextAction())[0].performTextInput("https://addon.example/catalog/movie/picks.json")
            rule.onAllNodes(hasSetTextAction())[1].performTextInput("Picks")
            rule.onNodeWithText("OK").tap()
            waitFor("Picks")
            // A new catalog is appended, so it must be the last title.
            assertEquals("Picks", titles().last())
            buttons("Picks")[0].tap()
            rule.onNode(hasSetTextAction()).performTextReplacement("Weekend picks")
            rule.onNodeWithText("OK").tap()
            waitFor("Weekend picks")
            buttons("Weekend picks")[1].tap()
            // Moving up one place from last gives the index one before last; with five catalogs
            // that is index 3.
            rule.waitUntil(5_000) { titles().let { it.indexOf("Weekend picks") == it.size - 2 } }
            // Index 4 is the row's delete button, the fifth in the listed order.
            buttons("Weekend picks")[4].tap()
            rule.waitUntil(5_000) { "Weekend picks" !in titles() }
        }
    }

    @Test fun pluginRepositoryAddedAndExtensionInstalled() {
        val repo = PluginRepoServer().start()
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("Plugins").tap()
            row("Add plugin repository").tap()
            rule.onNode(hasSetTextAction()).performTextInput(repo.repositoryUrl)
            rule.onNodeWithText("OK").tap()
            waitFor("Stand-in Catalog")
            rule.onNodeWithText("Stand-in Catalog").tap()
            // Installing fetches from the local repository server, so this waits 15 s for the node
            // to show both the name and "Installed".
            rule.waitUntil(15_000) { rule.onAllNodes(hasText("Stand-in Catalog") and hasText("Installed")).fetchSemanticsNodes().isNotEmpty() }
        }
        repo.stop()
    }

    @Test fun updateFoundInSettingsIsDownloadedFromHomeThenAsksToInstall() {
        // The finally block clears the update URL property even when an assertion fails, so it
        // cannot leak into other tests run in the same JVM.
        StandIns.start("update")
        try {
            launch().use { _ ->
                openSettings()
                rule.onNodeWithText("Accounts").tap()
                row("Check for updates").tap()
                // The check runs from the Accounts page, and the found version shows as text.
                waitFor("Update v1.1.0 is available")
                // The home screen offers the release; Install downloads it, then asks for the permission to install apps.
                rule.onAllNodes(hasText("Home"))[0].tap()
                rule.onNodeWithText("Install").tap()
                // The request is started off the main thread and lands once the main looper runs.
                val asked = (1..100).firstNotNullOfOrNull {
                    Thread.sleep(100)
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
                    org.robolectric.Shadows.shadowOf(app).nextStartedActivity
                }
                assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked?.action)
                // The downloaded file must hold exactly the body the update server sent.
                assertEquals("release v1.1.0 zenvaria-1.1.0.apk", java.io.File(app.cacheDir, "updates/zenvaria-1.1.0.apk").readText())
            }
        } finally {
            System.clearProperty("zenvaria.update.url")
        }
    }

    /** The settings store's [name] string, once the screen's writes have run. */
    private fun stored(name: String): String? = rule.waitForIdle().let {
        runBlocking { app.getSettingsDataStore().data.first()[androidx.datastore.preferences.core.stringPreferencesKey(name)] }
    }

    /** The AI model is picked from the translation models, a key typed, then one sent from a phone to the key page. */
    @Test fun aiModelPickedKeyTypedAndKeyReceivedFromPhone() {
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("AI subtitles").tap()
            row("AI model").tap()
            // The picker lists the models by these names, and the stored value is the same name.
            rule.onNodeWithText("GEMINI_FLASH_25").tap()
            rule.waitUntil(5_000) { stored("subtitle_ai_model") == "GEMINI_FLASH_25" }
            row("AI API key").tap()
            rule.onNode(hasSetTextAction()).performTextInput("typed-key-1234")
            rule.onNodeWithText("OK").tap()
            // The saved key is shown masked, with only its last four characters.
            waitFor("••••1234")

            // The key page's address shows in its row; a phone posts the key there.
            row("Enter the key from a phone").tap()
            waitFor("http://", substring = true)
            val url = rule.onNode(hasText("http://", substring = true)).fetchSemanticsNode()
                .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first { it.text.startsWith("http://") }.text
            val page = java.net.URL("http://127.0.0.1:" + url.substringAfterLast(':')).openConnection() as java.net.HttpURLConnection
            page.requestMethod = "POST"
            page.doOutput = true
            // The key is sent as a form field named key in the POST body.
            page.outputStream.use { it.write("key=phone-key-5678".toByteArray()) }
            // The page must answer 200, and the masked row must then change to the posted key's
            // last four characters.
            assertEquals(200, page.responseCode)
            waitFor("••••5678")
            assertEquals("phone-key-5678", stored("subtitle_ai_api_key"))
        }
    }

    /** On an upright phone the subtitle language is changed twice by touching its row (drawn as the device draws text). */
    @Config(qualifiers = "w360dp-h640dp-port")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Test fun uprightPhoneChangesSubtitleLanguageTwiceByTouch() {
        launch().use { _ ->
            openSettings()
            rule.onNode(hasText("Subtitles") and hasClickAction()).performClick()
            // Picking two languages in turn shows that the row still opens and saves after a first
            // change.
            for ((label, code) in listOf("Deutsch" to "de", "English" to "en")) {
                // Looks in the unmerged tree, so the label's own text node is found inside its
                // merged row.
                rule.onNodeWithText("Subtitle language", useUnmergedTree = true).performClick()
                rule.onNodeWithText(label).performClick()
                rule.waitUntil(5_000) { stored("subtitle_language") == code }
            }
        }
    }

    /** The remote's key presses (down and up), as a virtual device delivers them. */
    private fun ActivityScenario<MainActivity>.remote(vararg codes: Int) = codes.forEach { code ->
        for (action in intArrayOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP)) {
            // The same uptime is used as both the down time and the event time of each event.
            val now = android.os.SystemClock.uptimeMillis()
            // The virtual keyboard device and the keyboard plus D-pad source mark the event as
            // coming from a remote.
            val event = android.view.KeyEvent(now, now, action, code, 0, 0, android.view.KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                android.view.InputDevice.SOURCE_KEYBOARD or android.view.InputDevice.SOURCE_DPAD)
            onActivity { it.window.decorView.viewRootImpl.dispatchInputEvent(event) }
            // Each event is fully handled before the next one is sent.
            rule.waitForIdle()
        }
    }

    /**
     * On a TV the open AI model picker takes the remote's keys: Back closes it; Down and Centre pick the second model, the page
     * stays. Back closes the AI API key dialog (a text dialog) too.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun aiModelPickerTakesTheRemotesKeys() {
        // Removing the stored model first means the picker opens on its default list order, so
        // Down and Centre pick a known second entry.
        runBlocking { app.getSettingsDataStore().edit { it.remove(androidx.datastore.preferences.core.stringPreferencesKey("subtitle_ai_model")) } }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        launch().use { scenario ->
            openSettings()
            rule.onNodeWithText("AI subtitles").tap()
            row("AI model").tap()
            waitFor("GROQ_LLAMA_70B")
            scenario.remote(android.view.KeyEvent.KEYCODE_BACK)
            // Back closed the picker, so its entries are gone.
            rule.onNodeWithText("GROQ_LLAMA_70B").assertDoesNotExist()
            row("AI model").tap()
            waitFor("GROQ_LLAMA_70B")
            scenario.remote(android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER)
            rule.waitUntil(5_000) { stored("subtitle_ai_model") == "GEMINI_FLASH_25" }
            // Picking a model closes only the picker; the AI subtitles page stays.
            row("AI model").assertIsDisplayed()
            row("AI API key").tap()
            // The key dialog opens with its text field focused, so the Back below goes to that
            // dialog.
            rule.onNode(hasSetTextAction()).assertIsFocused()
            scenario.remote(android.view.KeyEvent.KEYCODE_BACK)
            // Back closed the text dialog and left the page showing.
            rule.onNode(hasSetTextAction()).assertDoesNotExist()
            row("AI API key").assertIsDisplayed()
        }
    }

    /** On a TV the top menu's "home" (Up, Right twice, Centre) opens home from Settings. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @Test fun topMenuOpensHomeFromSettings() {
        StandIns.tmdb()
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        launch().use { scenario ->
            openSettings()
            waitFor("AI subtitles")
            scenario.remote(android.view.KeyEvent.KEYCODE_DPAD_UP, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DPAD_CENTER)
            // The home screen's row title shows that Centre opened home.
            waitFor("Trending Movies")
        }
    }

    /** Sequential source search is chosen and the second source moved first. */
    @Test fun streamSearchModeAndProviderOrderSaved() {
        val prefs = app.getSharedPreferences("stream_integrations", android.content.Context.MODE_PRIVATE)
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("Sources").tap()
            rule.onNodeWithText("Sequential").tap()
            // Choosing Sequential stores the mode's name under stream_search_mode.
            rule.waitUntil(5_000) { stored("stream_search_mode") == "SEQUENTIAL" }
            // A source row's buttons: on/off, up, down.
            rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("IPTV movies and series")))[1].tap()
            // The order is read from stream_integrations; moving the second source up gives
            // "IPTV_VOD,TELEGRAM". waitForIdle inside the condition lets the write land between
            // checks.
            rule.waitUntil(5_000) { rule.waitForIdle(); prefs.getString("provider_order", null) == "IPTV_VOD,TELEGRAM" }
        }
    }

    /** On a TV Right and Down move over the Sources chips; the one Centre will press is drawn lit (white), the others not. */
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Test fun focusedSourceChipIsDrawnLit() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        launch().use { scenario ->
            openSettings()
            rule.onNodeWithText("Sources").tap()
            // Into the rows (Parallel), down to the first source (On), right to its up button.
            for (code in intArrayOf(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT)) {
                for (action in intArrayOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP)) {
                    val now = android.os.SystemClock.uptimeMillis()
                    val event = android.view.KeyEvent(now, now, action, code, 0, 0, android.view.KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                        android.view.InputDevice.SOURCE_KEYBOARD or android.view.InputDevice.SOURCE_DPAD)
                    scenario.onActivity { it.window.decorView.viewRootImpl.dispatchInputEvent(event) }
                    rule.waitForIdle()
                }
            }
            // The screen as drawn; the top edge of each chip of the row (on/off, up, down) is its background.
            lateinit var screen: android.graphics.Bitmap
            // Draws the whole window into an ARGB bitmap, so pixels can be read as the user would
            // see them.
            scenario.onActivity { screen = android.graphics.Bitmap.createBitmap(it.window.decorView.width, it.window.decorView.height, android.graphics.Bitmap.Config.ARGB_8888)
                it.window.decorView.draw(android.graphics.Canvas(screen)) }
            val lit = rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("Telegram"))).fetchSemanticsNodes().map {
                // Samples each chip's pixel 2 px below its top edge, at its horizontal centre; a
                // red channel above 200 counts as lit, since white has full red.
                android.graphics.Color.red(screen.getPixel(it.boundsInWindow.center.x.toInt(), it.boundsInWindow.top.toInt() + 2)) > 200
            }
            // Only the middle chip, the up button where focus ended, may be lit.
            assertEquals(listOf(false, true, false), lit)
        }
    }

    /** An addon's configure button opens its configuration page; refreshing the addons reports it. */
    @Test fun addonConfigureOpensItsPageAndAddonsRefreshed() {
        val streams = component.streamRepositoryProvider.get()
        val addon = StandIns.addon()
        runBlocking {
            streams.installAddonFromUrl(addon.manifestUrl)
            // Gives the installed addon a configure address under the server's base URL, which the
            // configure button must open.
            streams.updateAddons { list -> list.map { it.copy(configureUrl = addon.baseUrl + "/configure") } }
        }
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("Addons").tap()
            waitFor("Stand-in Addon One")
            // The row's buttons: on/off, configure, delete.
            rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("Stand-in Addon One")))[1].tap()
            // Robolectric records the started intent; its data string must be the configure URL.
            val opened = org.robolectric.Shadows.shadowOf(app).nextStartedActivity
            assertEquals(addon.baseUrl + "/configure", opened?.dataString)
            row("Refresh addons").tap()
            waitFor("Addons refreshed")
        }
    }

    /** A catalog pack read from its URL is imported only once confirmed. */
    @Test fun catalogPackImportedAfterConfirm() {
        // Port 0 binds any free port, which is read back later from pack.address.port.
        val pack = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/pack.json") { ex ->
                val body = """{"id":"weekend","name":"Weekend","catalogs":[{"id":"w1","title":"Friday films","sourceType":"ADDON","sourceUrl":"https://addon.example/catalog/movie/fri.json"},{"id":"w2","title":"Sunday shows","sourceType":"ADDON","sourceUrl":"https://addon.example/catalog/series/sun.json"}]}""".toByteArray()
                // Content length is sent first with the headers, then the body is written and the
                // stream closed.
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        val catalogs = component.catalogRepositoryProvider.get()
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("Catalogs").tap()
            row("Import catalog pack").tap()
            rule.onNode(hasSetTextAction()).performTextInput("http://127.0.0.1:${pack.address.port}/pack.json")
            rule.onNodeWithText("OK").tap()
            // The confirmation names the pack and its catalog count from the JSON before anything
            // is saved.
            waitFor("Import \"Weekend\" with 2 catalogs?")
            // Nothing with the pack's id is saved while the question is open.
            assertEquals(false, runBlocking { catalogs.getCatalogs() }.any { it.packId == "weekend" })
            rule.onNodeWithText("Import").tap()
            // Both catalogs must be imported, in the order the pack lists them.
            rule.waitUntil(5_000) { rule.waitForIdle(); runBlocking { catalogs.getCatalogs() }.filter { it.packId == "weekend" }.map { it.title } == listOf("Friday films", "Sunday shows") }
        }
        // stop(0) shuts the server down without waiting for open exchanges.
        pack.stop(0)
    }

    /** Diagnostics and usage statistics switched off, the credits shown and the privacy policy opened. */
    @Test fun privacyTogglesSavedAndCreditsShown() {
        // Like stored(), but reads a boolean key; null when never written.
        fun flag(name: String) = rule.waitForIdle().let {
            runBlocking { app.getSettingsDataStore().data.first()[androidx.datastore.preferences.core.booleanPreferencesKey(name)] }
        }
        launch().use { _ ->
            openSettings()
            rule.onNodeWithText("Accounts").tap()
            // The row's last text is its value. The current state is read first, so the test holds
            // whichever default the app starts with.
            val diagnostics = row("Share diagnostics").fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text].last().text == "On"
            row("Share diagnostics").tap()
            // The stored flag must become the opposite of the state read before the tap.
            rule.waitUntil(5_000) { flag("diagnostics_sharing") == !diagnostics }
            val usage = row("Usage statistics").fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text].last().text == "On"
            row("Usage statistics").tap()
            rule.waitUntil(5_000) { flag("usage_statistics") == !usage }
            row("Credits").tap()
            // The credits dialog carries the attribution text, matched by substring.
            waitFor("not endorsed or certified by TMDB", substring = true)
            rule.onNodeWithText("OK").tap()
            row("Privacy policy").tap()
            // The privacy row opens an activity whose data is the policy's address.
            assertEquals("https://streamapp.example/privacy", org.robolectric.Shadows.shadowOf(app).nextStartedActivity?.dataString)
        }
    }
}
