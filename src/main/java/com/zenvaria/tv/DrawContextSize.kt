@file:JvmName("DrawContextSize")

package com.zenvaria.tv

import androidx.compose.ui.graphics.drawscope.DrawContext

/** The draw size packed as Java reads it: width's float bits high, height's low. */
fun packedSize(drawContext: DrawContext): Long {
    val size = drawContext.size
    return (size.width.toRawBits().toLong() shl 32) or (size.height.toRawBits().toLong() and 0xFFFFFFFFL)
}
