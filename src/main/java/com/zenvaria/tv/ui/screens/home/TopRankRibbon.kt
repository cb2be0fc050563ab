package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/** The rank tag of a Top 10 card: its 1-based rank on a red tab, smaller on wide cards. */
@Composable
fun TopRankRibbon(rank: Int, isFocused: Boolean, useWideAspect: Boolean, modifier: Modifier = Modifier) {
    Text(
        text = rank.toString(),
        color = Color.White,
        style = ZenvariaTypography.label.copy(fontWeight = FontWeight.Black, fontSize = if (useWideAspect) 14.sp else 18.sp),
        modifier = modifier
            .background(
                if (isFocused) Color(0xFFE50914) else Color(0xFFE50914).copy(alpha = 0.85f),
                RoundedCornerShape(bottomStart = 4.dp, bottomEnd = 4.dp)
            )
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
