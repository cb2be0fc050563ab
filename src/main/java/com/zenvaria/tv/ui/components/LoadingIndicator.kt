/*
 * Draws a circular progress spinner sized by a single dimension, by default 40 dp in the theme
 * pink, with a stroke that grows with that size.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.ui.theme.Pink

/** A spinning ring shown while something loads. */
@Composable
fun LoadingIndicator(
    size: Dp = 40.dp,
    color: Color = Pink,
    modifier: Modifier = Modifier,
) {
    // The stroke is a twelfth of the size, so 40 dp gives about 3.3 dp and 48 dp gives 4 dp.
    CircularProgressIndicator(
        modifier = modifier.size(size),
        color = color,
        strokeWidth = size / 12,
    )
}
