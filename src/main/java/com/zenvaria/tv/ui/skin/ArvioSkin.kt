/*
 * Holds the card look as one object: colours taken from the theme palette plus one fixed literal,
 * two corner radii, two spacing steps and four text styles. ArvioFocusableSurface reads its shape,
 * colour and outline defaults from here, so changing a value here changes every surface that keeps
 * those defaults.
 */
package com.zenvaria.tv.ui.skin

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.ui.theme.BackgroundCard
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.backgroundElevated

/** The card skin: colours, corner radii, spacing and text styles of cards and rails. */
object ArvioSkin {
    /**
     * These are plain classes, not data classes, so they have no copy() or value equality, and the
     * skin holds exactly one instance of each.
     */
    class Colors(
        val accent: Color,
        val focusOutline: Color,
        val surface: Color,
        val surfaceRaised: Color,
        val textPrimary: Color,
        val textMuted: Color,
        val watchedGreen: Color,
    )

    class Radius(val sm: Dp, val md: Dp)

    class Spacing(val x1: Dp, val x2: Dp)

    class Typography(
        val cardTitle: TextStyle,
        val body: TextStyle,
        val caption: TextStyle,
        val badge: TextStyle,
    )

    /**
     * Every colour except watchedGreen comes from the theme files, so a palette change there
     * reaches the cards without touching this object.
     */
    val colors = Colors(
        accent = Pink,
        focusOutline = Color.White,
        surface = BackgroundCard,
        surfaceRaised = backgroundElevated,
        textPrimary = TextPrimary,
        textMuted = TextSecondary,
        watchedGreen = Color(0xFF2ECC71),
    )

    /**
     * md is the default corner radius of ArvioFocusableSurface.
     */
    val radius = Radius(sm = 6.dp, md = 10.dp)

    val spacing = Spacing(x1 = 4.dp, x2 = 8.dp)

    val typography = Typography(
        cardTitle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp, color = TextPrimary),
        body = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 17.sp, color = TextPrimary),
        caption = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Normal, lineHeight = 14.sp, color = TextSecondary),
        badge = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Bold, lineHeight = 12.sp, color = TextPrimary),
    )
}
