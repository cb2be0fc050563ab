/*
 * Holds the Compose cards that the details page places in its rails (episodes, cast, reviews,
 * similar titles) and the helpers that colour and format episode rating tiles. Each card takes its
 * data item, a selected or focused flag and a click callback. The card draws a white focus border
 * through the shared focusFrame modifier, or turns its title pink, from that flag alone, so the
 * caller decides which card is highlighted. The rating helpers are plain functions: one picks a
 * tile background by rating band, one picks a readable text colour for that band, and one turns
 * the rating string into one decimal place.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.ui.theme.BackgroundCard
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

/**
 * Adds a 2 dp white border in the given shape while focused and returns the modifier unchanged
 * otherwise. Callers put it after clip, so the border follows the rounded or round outline.
 */
private fun Modifier.focusFrame(focused: Boolean, shape: androidx.compose.ui.graphics.Shape): Modifier =
    if (focused) border(2.dp, Color.White, shape) else this

/** An episode: still (blurred while unwatched if spoilers are hidden), number and name, progress bar. */
@Composable
fun EpisodeCard(
    episode: Episode,
    playbackProgress: EpisodePlaybackProgress?,
    isSelected: Boolean,
    cardWidth: Dp = 240.dp,
    isFocused: Boolean,
    spoilerBlurEnabled: Boolean,
    onClick: () -> Unit
) {
    // One shape is shared by the clip and the focus border so that both outlines match.
    val shape = RoundedCornerShape(8.dp)
    // The clip comes before the border and the click handler, so the border and the press
    // indication are both cut to the rounded corners.
    Column(Modifier.width(cardWidth).clip(shape).focusFrame(isFocused, shape).clickable(onClick = onClick)) {
        // The still area is 16:9 of the card width. The default 240 dp gives 135 dp, and a 320 dp
        // card gives 180 dp.
        Box(Modifier.fillMaxWidth().height(cardWidth * 9 / 16).background(BackgroundCard)) {
            // No content description is set because the episode name is shown as text below.
            AsyncImage(
                model = episode.stillPath,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().height(cardWidth * 9 / 16)
                    .then(if (spoilerBlurEnabled && !episode.isWatched) Modifier.blur(12.dp) else Modifier)
            )
            // A watched episode always shows a full bar. Otherwise the saved playback fraction is
            // used, and no saved progress means 0.
            val progress = if (episode.isWatched) 1f else playbackProgress?.progress ?: 0f
            // With no progress, no bar is drawn at all, rather than a zero-width one.
            if (progress > 0f) {
                // The fraction is clamped before it becomes a width. At 240 dp, 0.35 draws an 84
                // dp bar, and a stray 1.4 stops at the full width.
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth(progress.coerceIn(0f, 1f)).height(4.dp).background(Pink))
            }
        }
        // The selected episode (the Play target) turns pink whether or not it has focus. Long
        // names are cut to one line with an ellipsis.
        Text(
            text = "E${episode.episodeNumber} · ${episode.name}",
            color = if (isSelected) Pink else TextPrimary,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(6.dp)
        )
    }
}

/** A cast member: round photo, name and character. */
@Composable
fun CircularCastCard(person: CastMember, isSelected: Boolean, onClick: () -> Unit) {
    // A fixed 110 dp column keeps every cast card the same width, so long names ellipsize instead
    // of widening the rail.
    Column(
        Modifier.width(110.dp).clickable(onClick = onClick).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The border is drawn after the circular clip, so the focus ring is round. Here the ring
        // follows isSelected, since there is no separate focus flag.
        AsyncImage(
            model = person.profilePath,
            contentDescription = person.name,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(88.dp).clip(CircleShape).background(BackgroundCard).focusFrame(isSelected, CircleShape)
        )
        // Name and character are each limited to one line, so cards stay the same height.
        Text(person.name, color = TextPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(person.character, color = TextSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A review: author, rating and the text. */
@Composable
fun ReviewCard(review: Review, isFocused: Boolean) {
    val shape = RoundedCornerShape(8.dp)
    // The card has a fixed size of 320 by 150 dp, so the review text is cut to five lines instead
    // of growing the card.
    Column(Modifier.width(320.dp).height(150.dp).clip(shape).background(BackgroundCard).focusFrame(isFocused, shape).padding(12.dp)) {
        // A blank author and a missing rating are both dropped before the join. A rating of 7.8
        // truncates to "★ 7/10". With neither piece, the header line is empty.
        Text(
            listOfNotNull(review.author.ifBlank { null }, review.rating?.let { "★ ${it.toInt()}/10" }).joinToString(" · "),
            color = TextPrimary, fontSize = 13.sp, maxLines = 1
        )
        Text(review.content, color = TextSecondary, fontSize = 12.sp, maxLines = 5, overflow = TextOverflow.Ellipsis)
    }
}

/** A similar or collection title: poster or backdrop, the logo when there is one, and the title. */
@Composable
fun SimilarMediaCard(item: MediaItem, logoUrl: String?, usePoster: Boolean, isSelected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    // Poster cards are narrow (130 dp) and backdrop cards are wide (220 dp).
    val width = if (usePoster) 130.dp else 220.dp
    Column(Modifier.width(width).clickable(onClick = onClick)) {
        // Poster cards are 3:2 tall (130 dp gives 195 dp), and backdrop cards are 16:9 (220 dp
        // gives 123.75 dp).
        Box(Modifier.width(width).height(if (usePoster) width * 3 / 2 else width * 9 / 16).clip(shape).background(BackgroundCard).focusFrame(isSelected, shape)) {
            // Poster mode always uses the main image. Backdrop mode falls back to the main image
            // when there is no backdrop.
            AsyncImage(
                model = if (usePoster) item.image else item.backdrop ?: item.image,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize()
            )
            // The logo is laid only over backdrop cards, because a poster usually carries its own
            // artwork.
            if (logoUrl != null && !usePoster) {
                AsyncImage(model = logoUrl, contentDescription = null, modifier = Modifier.align(Alignment.BottomStart).padding(8.dp).height(32.dp))
            }
        }
        // The selected card's title turns pink; the image gets the white border instead.
        Text(item.title, color = if (isSelected) Pink else TextPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp))
    }
}

/** Background of an episode rating tile: red below 5, amber below 7, green below 8.5, dark green above. */
fun getEpisodeRatingColor(rating: Float): Color = when {
    // Zero or below counts as unrated and gets the neutral grey tile. This is checked before the
    // bands, so 0 never shows as red.
    rating <= 0f -> Color(0xFF3A3A44)
    rating < 5f -> Color(0xFFB3261E)
    // The bands are half-open. For example, 5.0 is amber, 7.0 is green, and exactly 8.5 falls
    // through to dark green.
    rating < 7f -> Color(0xFFE0A100)
    rating < 8.5f -> Color(0xFF2E9D4F)
    else -> Color(0xFF1B5E20)
}

/**
 * Only the amber band from 5 up to just under 7 uses black text. For example, 6.2 gives black and
 * 7.0 gives white, matching the tile colours above.
 */
fun getEpisodeRatingTextColor(rating: Float): Color = if (rating in 5f..<7f) Color.Black else Color.White

/** One decimal ("7.8"); a rating that is not a number shows as "–". */
fun formatEpisodeRating(rating: String): String =
    rating.toFloatOrNull()?.let { String.format(java.util.Locale.US, "%.1f", it) } ?: "–"
