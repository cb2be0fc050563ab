/*
 * Renders the same continue-watching show as a landscape and a poster MediaCard side by side.
 * Checks the remaining-episode badge on each, the shared next-episode badge, each card's shape
 * from its bounds, and that a click reaches only the card that was hit.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaCardTest {
    @get:Rule val rule = createComposeRule()

    @Test fun continueWatchingCardsShowEpisodeBadgesInLandscapeAndPosterShape() {
        // 10 episodes with 7 watched leaves 3 remaining; the next episode, season 2 episode 5,
        // renders as S2 E5.
        val show = MediaItem(
            id = 7,
            title = "Harbor Lights",
            mediaType = MediaType.TV,
            progress = 40,
            totalEpisodes = 10,
            watchedEpisodes = 7,
            nextEpisode = Episode(seasonNumber = 2, episodeNumber = 5),
        )
        val clicks = mutableListOf<String>()
        rule.setContent {
            Row {
                MediaCard(item = show, widthDp = 280.dp, isLandscape = true, isContinueWatching = true,
                    onClick = { clicks += "landscape" }, modifier = Modifier.testTag("landscape"))
                MediaCard(item = show, widthDp = 140.dp, isLandscape = false, isContinueWatching = true,
                    onClick = { clicks += "poster" }, modifier = Modifier.testTag("poster"))
            }
        }
        // Landscape cards spell the remaining count out; poster cards show the bare number.
        rule.onNodeWithText("3 eps left").assertExists()
        rule.onNodeWithText("3").assertExists()
        // Both cards carry the next-episode badge, so exactly two nodes match.
        assertEquals(2, rule.onAllNodesWithText("S2 E5").fetchSemanticsNodes().size)

        val landscape = rule.onNodeWithTag("landscape").getBoundsInRoot()
        val poster = rule.onNodeWithTag("poster").getBoundsInRoot()
        // Bounds in the root give a landscape card wider than tall and a poster card taller than
        // wide.
        assertTrue(landscape.width > landscape.height)
        assertTrue(poster.height > poster.width)

        // A bare "3" appears only on the poster card, so only its onClick fires.
        rule.onNodeWithText("3").performClick()
        assertEquals(listOf("poster"), clicks)
    }

}
