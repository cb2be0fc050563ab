/*
 * Defines six fixed text styles, from a 34sp hero title down to 11sp card metadata. caption and
 * cardMeta use the theme's secondary text colour and the rest use the primary one, so a palette
 * change reaches all of them.
 */
package com.zenvaria.tv.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The text styles the screens share; callers adjust them with copy(). */
object ZenvariaTypography {
    val heroTitle = TextStyle(fontSize = 34.sp, fontWeight = FontWeight.Bold, lineHeight = 40.sp, color = TextPrimary)
    val sectionTitle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, lineHeight = 26.sp, color = TextPrimary)
    val body = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, lineHeight = 21.sp, color = TextPrimary)
    val label = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp, color = TextPrimary)
    val caption = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, lineHeight = 16.sp, color = TextSecondary)
    val cardMeta = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium, lineHeight = 14.sp, color = TextSecondary)
}
