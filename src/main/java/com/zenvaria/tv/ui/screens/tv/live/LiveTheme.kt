/*
 * Keeps the live screens' colours, text styles and sizes in fixed objects, so every reader gets
 * the same values; only the accent is a composable function, and it returns the app theme's Pink.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.ui.theme.Pink

/** Colours of the live TV screens. */
object LiveColors {
    val fg = Color(0xFFF5F5F7)
    val fgDim = Color(0xFFA8A8B3)
    val fgMute = Color(0xFF6E6E78)
    val focusBg = Color(0xFF2A2A36)
    val focusRing = Color(0xFFFFFFFF)
    val panel = Color(0xFF15151C)
    val panelRaised = Color(0xFF1F1F29)
    val PanelDeep = Color(0xFF0B0B10)
    val divider = Color(0xFF2C2C36)
}

/** Text styles of the live TV screens. */
object LiveType {
    /**
     * Line heights sit a couple of sp above the font size (9 sp text on an 11 sp line here), which
     * keeps the small rows compact.
     */
    val badge = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.SemiBold, lineHeight = 11.sp, letterSpacing = 0.4.sp)
    val bodySynopsis = TextStyle(fontSize = 11.sp, lineHeight = 14.sp)
    val catLabel = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
    val cellTitle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 15.sp)
    /**
     * A monospace family gives each digit the same width, so numbers of different lengths line up
     * in columns.
     */
    val numberMono = TextStyle(fontSize = 11.sp, fontFamily = FontFamily.Monospace, lineHeight = 13.sp)
    val timeMono = TextStyle(fontSize = 10.sp, fontFamily = FontFamily.Monospace, lineHeight = 12.sp)
}

/** Sizes of the live TV screens. */
object LiveDims {
    val activeIndicator = 3.dp
    val cellRadius = 6.dp
    val epgRowHeight = 52.dp
    val focusBorder = 2.dp
    val sidebarExpanded = 240.dp
}

/** The accent colour of the live TV screens. */
@Composable
fun liveAccent(): Color = Pink
