/*
 * Draws one tile in a lazy list of media items: a 110 dp wide column with a 2:3 poster loaded by
 * Coil and a title cut to two lines with an ellipsis. The object holds the list and the click
 * callback, and each invoke looks up the item at the given index and builds its tile. Tapping the
 * tile sends the item's media type and id to onMediaClick.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import coil.compose.AsyncImage

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextPrimary

class MobilePersonItemContent(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaType, Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on the callback and the item, remember reuses one click object across
        // recompositions and builds a new one only when either of them changes.
        val action = remember(onMediaClick, item) { MobilePersonMediaClick(onMediaClick, item) }
        Column(
            modifier = Modifier.width(110.dp).clickable(onClick = action),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Width comes from the column and height from aspectRatio 2/3, so the poster is about
            // 110 by 165 dp. Clipping before the background rounds the dark fill, which shows
            // wherever the image does not cover.
            Box(
                modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF1A1A1A)),
                contentAlignment = Alignment.TopStart,
            ) {
                AsyncImage(
                    model = item.image,
                    contentDescription = item.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            Spacer(modifier = Modifier.height(6.dp))
            val textStyle = ZenvariaTypography.caption.copy(fontSize = 12.sp)
            Text(
                text = item.title,
                style = textStyle,
                color = TextPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
