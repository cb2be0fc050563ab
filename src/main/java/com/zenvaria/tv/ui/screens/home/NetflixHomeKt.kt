package com.zenvaria.tv.ui.screens.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.Coil
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.ImdbSvgRatingBadge
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.parseRatingValue

private val NetflixTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f
)

@Composable
private fun NetflixLiveLine(item: MediaItem) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.live).uppercase(),
            modifier = Modifier
                .background(Color(0xFFE50914), RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            color = Color.White,
            style = ZenvariaTypography.caption.copy(fontSize = 11.sp, fontWeight = FontWeight.Black)
        )
        // Blank parts are dropped and an identical subtitle is collapsed, so a title equal to its
        // subtitle shows once. When both are blank the text is empty.
        Text(
            text = listOf(item.title, item.subtitle).filter { it.isNotBlank() }
                .distinct()
                .joinToString("  •  "),
            color = Color.White.copy(alpha = 0.92f),
            style = ZenvariaTypography.caption.copy(fontSize = 13.sp, fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun NetflixMetaLine(item: MediaItem, size: Int) {
    val context = LocalContext.current
    // Context is a key so the localized labels are rebuilt when it changes.
    val meta = remember(
        item.id, item.mediaType, item.genreIds, item.year, item.duration, item.contentRating, context
    ) {
        // Only the first genre name is shown.
        val genre = genreNames(context, item.mediaType, item.genreIds).firstOrNull()
        // A blank duration or "0m" is dropped, so no zero length is shown.
        val duration = item.duration.takeIf { it.isNotBlank() && it != "0m" }
        listOfNotNull(
            if (item.mediaType == MediaType.TV) context.getString(R.string.series) else context.getString(R.string.movie),
            genre,
            item.year.takeIf { it.isNotBlank() },
            duration,
            item.contentRating?.takeIf { it.isNotBlank() }
        )
    }
    // Only a rating that parses to a positive value is shown as a badge
    val rating = remember(item.id, item.mediaType) { mutableStateOf("") }
    // Keyed on the rating text alone, while the state above resets only when id or media type
    // change. A later rating that fails to parse leaves the previous badge in place rather than
    // clearing it.
    LaunchedEffect(item.imdbRating) {
        if (parseRatingValue(item.imdbRating) > 0f) rating.value = item.imdbRating
    }

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Weight without fill lets the meta text shrink and ellipsize first, so the separator and
        // badge keep their full width on a narrow row.
        Text(
            text = meta.joinToString("  •  "),
            modifier = Modifier.weight(1f, fill = false),
            color = Color.White.copy(alpha = 0.92f),
            style = ZenvariaTypography.caption.copy(
                fontSize = size.sp,
                fontWeight = FontWeight.Bold,
                shadow = NetflixTextShadow
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (rating.value.isNotEmpty()) {
            Text(
                text = "  •  ",
                color = Color.White.copy(alpha = 0.92f),
                style = ZenvariaTypography.caption.copy(fontSize = size.sp, fontWeight = FontWeight.Bold)
            )
            // Badge size scales with the font size. For example, size 14 gives a 30.8dp by 15.4dp
            // badge.
            ImdbSvgRatingBadge(
                text = rating.value,
                imageLoader = Coil.imageLoader(context),
                fontSize = size,
                width = (size * 2.2f).dp,
                height = (size * 1.1f).dp,
                shadow = NetflixTextShadow
            )
        }
    }
}
