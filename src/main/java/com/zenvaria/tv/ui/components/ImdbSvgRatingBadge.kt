/*
 * Draws an IMDb logo from a raw resource beside a single line of bold white rating text, both
 * centred vertically in a row. The logo request is built once per context. It is loaded through
 * the image loader the caller passes in, which must be able to decode that resource.
 */
package com.zenvaria.tv.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.ZenvariaTypography

@Composable
fun ImdbSvgRatingBadge(
    text: String,
    imageLoader: ImageLoader,
    fontSize: Int,
    width: Dp,
    height: Dp,
    shadow: Shadow = Shadow.None,
) {
    val context = LocalContext.current
    // Remembered on context, so recompositions reuse one request instead of building a new one
    // each time.
    val imdbRequest = remember(context) {
        // ARGB_8888 with RGB_565 refused keeps the logo's alpha channel and full colour depth.
        ImageRequest.Builder(context)
            .data(R.raw.logo_imdb_rectangle)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .allowRgb565(false)
            .build()
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fit scales the logo to lie inside the width by height box and keeps its aspect ratio.
        AsyncImage(
            model = imdbRequest,
            contentDescription = "IMDb",
            imageLoader = imageLoader,
            modifier = Modifier.width(width).height(height),
            contentScale = ContentScale.Fit,
        )
        // The rating text uses the caption style, with the size given in sp, bold weight and the
        // caller's shadow, which is none by default.
        Text(
            text = text,
            color = Color.White,
            maxLines = 1,
            style = ZenvariaTypography.caption.copy(
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                shadow = shadow,
            ),
        )
    }
}
