/*
 * Fixed colours and corner shapes shared by the phone player's controls and sheets.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Colours and shapes of the phone player's controls and sheets. */
object MobilePlayerTokens {
    val inkPrimary: Color = Color(0xFFF5F5F7)
    /**
     * Same ink as inkPrimary with a lower alpha byte; inkTertiary lowers it further.
     */
    val inkSecondary: Color = Color(0xB3F5F5F7)
    val inkTertiary: Color = Color(0x80F5F5F7)
    val panelBorder: Color = Color(0x1FFFFFFF)
    val panelBackground: Color = Color(0xF017181C)
    val shapeBtn: Shape = RoundedCornerShape(12.dp)
    /**
     * The Int is a percent of the shorter side, so 50 gives fully rounded ends.
     */
    val shapePill: Shape = RoundedCornerShape(50)
    val shapeCard: Shape = RoundedCornerShape(10.dp)
}
