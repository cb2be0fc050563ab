package com.zenvaria.tv.ui.screens.tv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.ZenvariaApplication
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.iptv.IptvStandInServer
import java.io.File
import java.nio.file.Files

/**
 * The category sidebar against an IPTV stand-in whose channels carry country prefixes and an
 * adult group: All opens into countries and their groups, adult groups stand apart with a lock,
 * and a group's menu (Menu key, then select) makes it a favourite.
 */
@RunWith(RobolectricTestRunner::class)
class CategorySidebarTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<ZenvariaApplication>()
    private val component get() = app.generatedComponent() as SingletonCImpl

    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @OptIn(ExperimentalTestApi::class)
    @Test fun countriesAdultGroupsAndTheGroupMenu() {
        val iptv = component.iptvRepositoryProvider.get()
        rule.openLiveTv(server)
        waitForText("UK| Pitchside")

        // The adult group is listed apart and its channel is not among All's four.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("All channels") and hasText("4")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.onAllNodesWithText("Late Lounge").fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Adult").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Late Lounge")

        // All opens into the countries; a country shows its channels and opens into its groups.
        rule.onNodeWithText("All channels").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("\uD83C\uDDEB\uD83C\uDDF7")
        // (the country row comes before the channels, whose language badges say UK too)
        rule.onAllNodesWithText("UK")[0].performSemanticsAction(SemanticsActions.OnClick)
        waitForText("UK| Harbour News")
        assertTrue(rule.onAllNodesWithText("FR| Little Owls").fetchSemanticsNodes().isEmpty())
        // Its groups sit below it (before the playlist's own rows of the same names).
        rule.onAllNodesWithText("Sports")[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(5_000) { rule.onAllNodesWithText("UK| Harbour News").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("UK| Pitchside").assertExists()

        // All again closes the countries; Menu on the Kids group opens its menu; select runs its first action.
        rule.onNodeWithText("All channels").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(5_000) { rule.onAllNodesWithText("\uD83C\uDDEB\uD83C\uDDF7").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Kids").performSemanticsAction(SemanticsActions.RequestFocus)
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.Menu) }
        waitForText("Add group to favorites")
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitUntil(5_000) { iptv.favoriteGroups() == listOf("tv::Kids") }
        waitForText("★ Kids")
        assertTrue(rule.onAllNodesWithText("Add group to favorites").fetchSemanticsNodes().isEmpty())
    }

    companion object {
        private lateinit var server: IptvStandInServer

        /** The stand-in's provider with country-prefixed channel names and an adult group. */
        @BeforeClass @JvmStatic fun startServer() {
            val dir = Files.createTempDirectory("iptv").toFile()
            val data = JsonParser.parseString(File("stubs/iptv/provider.json").readText()).asJsonObject
            val channels = data.getAsJsonArray("channels")
            channels.forEach { el ->
                val channel = el.asJsonObject
                val prefix = if (channel["category"].asString == "3") "FR| " else "UK| "
                channel.addProperty("name", prefix + channel["name"].asString)
            }
            data.getAsJsonArray("liveCategories").add(JsonObject().apply { addProperty("id", "9"); addProperty("name", "Adult") })
            channels.add(channels[3].deepCopy().asJsonObject.apply {
                addProperty("id", "901"); addProperty("name", "Late Lounge"); addProperty("category", "9"); addProperty("number", 9)
            })
            File(dir, "provider.json").writeText(data.toString())
            File("stubs/iptv/clip.ts").copyTo(File(dir, "clip.ts"))
            server = IptvStandInServer(dir).start()
        }
        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }
}
