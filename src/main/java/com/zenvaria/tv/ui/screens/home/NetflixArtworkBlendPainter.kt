/*
 * Crossfades from a poster to a backdrop, drawing each one scaled to cover the area, centered and
 * clipped, with the backdrop's alpha taken from progress on every draw.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.times

internal class NetflixArtworkBlendPainter(
    private val poster: Painter?,
    private val backdrop: Painter?,
    private val progress: State<Float>
) : Painter() {
    override val intrinsicSize: Size = Size.Unspecified

    private fun Painter.drawCropped(drawScope: DrawScope, alpha: Float) {
        if (alpha <= 0f || drawScope.size.width <= 0f || drawScope.size.height <= 0f) return
        val intrinsic = intrinsicSize.takeIf {
            it.width.isFinite() && it.height.isFinite() && it.width > 0f && it.height > 0f
        } ?: drawScope.size
        // Crop uses the larger ratio: a 200x300 poster in a 400x300 area scales by 2 to 400x600,
        // is offset up 150 and is clipped.
        val scale = ContentScale.Crop.computeScaleFactor(intrinsic, drawScope.size)
        val scaledSize = intrinsic * scale
        with(drawScope) {
            clipRect(0f, 0f, size.width, size.height) {
                val left = (size.width - scaledSize.width) / 2f
                val top = (size.height - scaledSize.height) / 2f
                translate(left = left, top = top) {
                    draw(size = scaledSize, alpha = alpha)
                }
            }
        }
    }

    override fun DrawScope.onDraw() {
        val amount = progress.value
        // The poster is dropped once a backdrop exists and progress reaches 1, since the backdrop
        // then draws at full alpha.
        if (backdrop == null || poster != null && amount < 1f) {
            poster?.drawCropped(this, 1f)
        }
        // Without a poster there is nothing to fade from, so the backdrop draws opaque.
        backdrop?.drawCropped(this, if (poster == null) 1f else amount)
    }
}
