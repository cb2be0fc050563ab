/*
 * Draws one 48dp rounded tile in the episode ratings rail, with the episode number above its
 * formatted rating. Background and text colors come from the rating parsed as a number, while the
 * shown text is formatted from the raw rating string.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.ui.skin.ArvioSkin

internal class EpisodeRatingsRailItemContent(
    private val items: List<Episode>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val episode = items[index]
        // A rating that does not parse, such as "N/A", falls back to 0f and gets the colors of a
        // zero rating; "8.4" parses to 8.4f.
        val ratingValue = episode.imdbRating.toFloatOrNull() ?: 0f
        val ratingBg = getEpisodeRatingColor(ratingValue)
        val textColor = getEpisodeRatingTextColor(ratingValue)
        // Text is formatted from the original string, not from ratingValue, so a non-numeric
        // rating keeps its own text while its colors use 0f.
        val ratingText = formatEpisodeRating(episode.imdbRating)

        Box(
            modifier = Modifier
                .size(48.dp, 48.dp)
                .background(ratingBg, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // The episode label uses the rating text color at 80% alpha, so it reads as
                // secondary to the bold rating below.
                Text(
                    text = "E${episode.episodeNumber}",
                    style = ArvioSkin.typography.body.copy(
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    ),
                    color = textColor.copy(alpha = 0.8f)
                )

                Text(
                    text = ratingText,
                    style = ArvioSkin.typography.body.copy(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    color = textColor
                )
            }
        }
    }
}
