/*
 * Fills the screen with black and stacks, from back to front, an optional cropped backdrop, a dark
 * gradient over it, and a centred column with a 48 dp spinner, the title and an optional status
 * line. The composable keeps no state. Callers change the status by recomposing with a new string,
 * and the modifier lets them place or size the whole screen.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.ui.skin.ArvioSkin
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/** What the player shows until the first frame: the title's backdrop dimmed, a spinner and a status line. */
@Composable
fun PlayerLoadingScreen(
    title: String,
    backdropUrl: String? = null,
    status: String? = null,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        // A null or blank URL skips both the image and the gradient, leaving plain black behind
        // the text.
        if (!backdropUrl.isNullOrBlank()) {
            AsyncImage(model = backdropUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            // The gradient runs from 55% black at the top to 90% at the bottom, darkening the
            // artwork most toward the lower edge.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.55f), Color.Black.copy(alpha = 0.9f)))))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(14.dp)) {
            LoadingIndicator(size = 48.dp, color = ArvioSkin.colors.accent)
            Text(text = title, style = ZenvariaTypography.sectionTitle, color = TextPrimary, textAlign = TextAlign.Center)
            // The status line is omitted when null or blank, so the column then holds just the
            // spinner and the title.
            if (!status.isNullOrBlank()) {
                Text(text = status, style = ZenvariaTypography.caption, color = TextSecondary, textAlign = TextAlign.Center)
            }
        }
    }
}
