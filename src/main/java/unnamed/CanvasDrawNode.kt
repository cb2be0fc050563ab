/*
 * Draws a node's content through a swappable strategy chosen by API level, by whether the canvas
 * is hardware accelerated, and by inspection mode. Placement and remeasure callbacks keep the
 * window offset and size in snapshot state. Draw notices changes in hardware acceleration.
 * updateDrawStrategy swaps the strategy when needed, pushes spec, style, offset, density and
 * layout direction into it, and then invalidates draw.
 */
package unnamed

import android.os.Build
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.LayoutAwareModifierNode
import androidx.compose.ui.node.ObserverModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.observeReads
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize

public class CanvasDrawNode(context: EffectSpec, node: EffectStyle) : EffectNode(), DrawModifierNode, CompositionLocalConsumerModifierNode, LayoutAwareModifierNode, GlobalPositionAwareModifierNode, ObserverModifierNode {
    var drawStrategy: DrawStrategy = PathOverlayModifier()
    val offsetState = mutableStateOf(Offset.Unspecified)
    val sizeState = mutableStateOf(Size.Unspecified)
    /**
     * Starts false, so any strategy update before the first draw keeps the fallback; only draw
     * flips it.
     */
    val hardwareAccelState = mutableStateOf(false)

    init {
        // spec and style are inherited from EffectNode, and updateNodes receives them on every
        // strategy update.
        this.spec = context
        this.style = node
    }

    // Uses the platform strategy on API 32+ when drawing is hardware accelerated
    // outside inspection mode, the fallback strategy otherwise.
    fun updateDrawStrategy() {
        val useFallback = !this.hardwareAccelState.value || currentValueOf(LocalInspectionMode)
        var currentStrategy = this.drawStrategy
        val needsRecreation: Boolean

        if (Build.VERSION.SDK_INT < 32) {
            // Below API 32 the fallback is forced whatever the acceleration state.
            needsRecreation = currentStrategy !is PathOverlayModifier
            if (needsRecreation) {
                currentStrategy = PathOverlayModifier()
            }
        } else if (useFallback) {
            needsRecreation = currentStrategy !is PathOverlayModifier
            if (needsRecreation) {
                currentStrategy = PathOverlayModifier()
            }
        } else {
            // A platform strategy that already exists is kept, so only a fallback gets replaced
            // here.
            val isFallback = currentStrategy is PathOverlayModifier
            if (isFallback) {
                val context = currentValueOf(LocalContext)
                currentStrategy = HazeNode(context)
                needsRecreation = isFallback
            } else {
                needsRecreation = false
            }
        }

        if (needsRecreation) {
            this.drawStrategy = currentStrategy
        }

        // updateNodes runs on every call, even without a swap. A redraw is requested if it reports
        // a change or the strategy was just replaced.
        if (currentStrategy.updateNodes(this.spec, this.style, this.offsetState.value, currentValueOf(LocalDensity), currentValueOf(LocalLayoutDirection)) || needsRecreation) {
            this.invalidateDraw()
        }
    }

    override fun ContentDrawScope.draw() {
        val hardwareAccelerated = this.drawContext.canvas.nativeCanvas.isHardwareAccelerated
        val state = hardwareAccelState
        // Example: the first draw on an accelerated canvas finds false stored and true reported.
        // It stores true and, on API 32+ outside inspection mode, swaps to HazeNode before
        // drawing.
        if (hardwareAccelerated != (state.value as Boolean)) {
            state.value = hardwareAccelerated
            updateDrawStrategy()
        }
        drawStrategy.draw(this)
    }

    override fun onAttach() {
        // Starts read observation as soon as the node attaches.
        this.onObservedReadsChanged()
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        this.onPlaced(coordinates)
    }

    /**
     * Nothing to do here; size arrives through onRemeasured and onPlaced.
     */
    override fun onMeasureResultChanged() {
    }

    override fun onObservedReadsChanged() {
        observeReads(LazyProxyCallable(2, this))
    }

    override fun onPlaced(coordinates: LayoutCoordinates) {
        // The window position is shifted by the extra offset WindowOffsets gives for this node.
        val offset = coordinates.positionInWindow() + WindowOffsets.offsetOf(this)
        this.offsetState.value = offset

        val size = coordinates.size
        this.sizeState.value = size.toSize()
    }

    /**
     * Only size is refreshed here; the offset changes only through onPlaced.
     */
    override fun onRemeasured(size: IntSize) {
        this.sizeState.value = size.toSize()
    }
}
