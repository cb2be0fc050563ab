// Stand-in for androidx.tv:tv-material3's clickable-surface colours (not served by Maven Central):
// the colour set a focusable surface takes in each of its states, as ProfileGlassColors asks for it.
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ClickableSurfaceColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
    val disabledContainerColor: Color,
    val disabledContentColor: Color,
)

object ClickableSurfaceDefaults {
    /** The colours of each state; an unspecified focused or pressed colour falls back to the resting one. */
    @JvmName("colors_oq7We08")
    @Composable
    fun colors(
        containerColor: Color = Color.Unspecified,
        contentColor: Color = Color.Unspecified,
        focusedContainerColor: Color = Color.Unspecified,
        focusedContentColor: Color = Color.Unspecified,
        pressedContainerColor: Color = Color.Unspecified,
        pressedContentColor: Color = Color.Unspecified,
        disabledContainerColor: Color = Color.Unspecified,
        disabledContentColor: Color = Color.Unspecified,
    ): ClickableSurfaceColors = ClickableSurfaceColors(
        containerColor = containerColor,
        contentColor = contentColor,
        focusedContainerColor = focusedContainerColor.takeOrElse(containerColor),
        focusedContentColor = focusedContentColor.takeOrElse(contentColor),
        pressedContainerColor = pressedContainerColor.takeOrElse(focusedContainerColor.takeOrElse(containerColor)),
        pressedContentColor = pressedContentColor.takeOrElse(focusedContentColor.takeOrElse(contentColor)),
        disabledContainerColor = disabledContainerColor.takeOrElse(containerColor.copy(alpha = 0.4f)),
        disabledContentColor = disabledContentColor.takeOrElse(contentColor.copy(alpha = 0.4f)),
    )

    private fun Color.takeOrElse(other: Color): Color = if (this != Color.Unspecified) this else other
}
