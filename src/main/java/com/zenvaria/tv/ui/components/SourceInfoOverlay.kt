package com.zenvaria.tv.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/** The lines describing a source: its title or name, then addon, quality and size. */
internal fun sourceInfoLines(source: StreamSource): List<String> = listOfNotNull(
    source.title?.takeIf { it.isNotBlank() } ?: source.name.takeIf { it.isNotBlank() },
    listOfNotNull(source.addonName, source.quality, source.size).filter { it.isNotBlank() }.joinToString(" · ").takeIf { it.isNotBlank() },
    source.behaviorHints?.filename?.takeIf { it.isNotBlank() },
)

/** A small card in the player naming the source that plays, shown while [source] is non-null and [visible]. */
@Composable
fun SourceInfoOverlay(visible: Boolean, source: StreamSource?, modifier: Modifier = Modifier) {
    AnimatedVisibility(visible = visible && source != null, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        if (source != null) sourceInfoContent(source)
    }
}

@Composable
private fun AnimatedVisibilityScope.sourceInfoContent(source: StreamSource) {
    Column(
        modifier = Modifier
            .widthIn(max = 460.dp)
            .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        sourceInfoLines(source).forEachIndexed { index, line ->
            Text(
                text = line,
                style = if (index == 0) ZenvariaTypography.label else ZenvariaTypography.caption,
                color = if (index == 0) TextPrimary else TextSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
