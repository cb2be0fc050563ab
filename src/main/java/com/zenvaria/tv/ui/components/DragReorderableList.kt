/*
 * Lets a row of a lazy list be picked up by a long press, dragged vertically and dropped at a new
 * index, while the list scrolls on its own near either edge. The per-item modifier sends gesture
 * events into a shared DragReorderState. The composable holder creates that state, keeps the
 * reorder callback current and runs a loop once per frame while a row is held. The internal
 * functions hold the pure geometry: how fast to scroll near an edge, where the floating row may
 * sit and which index it displaces.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.isActive

private const val SETTLE_FRAMES = 12
/**
 * These dp sizes become px with the current density inside rememberDragReorderState.
 */
private val autoScrollEdge = 72.dp
private val autoScrollSpeedPerFrame = 10.dp
private val draggedElevation = 12.dp
private val draggedCorner = 12.dp

/**
 * Lets a lazy-list item be reordered by long-pressing and dragging it. The dragged row is drawn
 * above its neighbours with a shadow and follows the pointer; the other rows animate into place.
 *
 * See [rememberDragReorderState] for the drag-state holder and [autoScrollDelta] for the
 * edge auto-scroll rate.
 */
@OptIn(ExperimentalFoundationApi::class)
fun LazyItemScope.dragReorderItem(
    state: DragReorderState,
    key: Any,
): Modifier {
    // Read during composition, so the branch below is chosen again each time this modifier is
    // rebuilt after the dragged key changes.
    val isDragging = state.isDragging(key)
    return Modifier
        .pointerInput(key) {
            // Keyed on the item key, so the gesture detector restarts if a different item reuses
            // this slot; only the vertical part of each drag offset reaches the state.
            detectDragGesturesAfterLongPress(
                onDragStart = { state.onDragStart(key) },
                onDragEnd = { state.onDragStop() },
                onDragCancel = { state.onDragStop() },
                onDrag = { change, offset ->
                    change.consume()
                    state.onDrag(offset.y)
                },
            )
        }
        .then(
            if (isDragging) {
                // The held row skips placement animation, so its position comes only from
                // translationY, and zIndex draws it over its neighbours.
                Modifier
                    .zIndex(1f)
                    .graphicsLayer {
                        // Read inside the layer block, so the offset is taken when the layer is
                        // drawn.
                        translationY = state.translationFor(key)
                        shadowElevation = draggedElevation.toPx()
                        shape = RoundedCornerShape(draggedCorner)
                        // With clipping off, the row's content is not cut to the rounded shape.
                        clip = false
                    }
            } else {
                // The moved neighbours glide into their new rows through this placement animation.
                Modifier.animateItemPlacement()
            }
        )
}

/**
 * Holds the drag state for [dragReorderItem].
 *
 * @param onReorder  reports `(item key, from index, to index)`.
 */
@Composable
fun rememberDragReorderState(
    state: LazyListState,
    onReorder: (key: Any, from: Int, to: Int) -> Unit,
): DragReorderState {
    val haptics = LocalHapticFeedback.current
    // The remembered state calls through this holder, so a new callback takes effect without
    // recreating the state and losing an active drag.
    val currentOnReorderState = rememberUpdatedState(onReorder)
    val density = LocalDensity.current
    val edgePx = with(density) { autoScrollEdge.toPx() }
    val speedPx = with(density) { autoScrollSpeedPerFrame.toPx() }

    // A change of list state or density recreates the state and discards any drag in progress.
    val dragState = remember(state, edgePx, speedPx) {
        DragReorderState(
            state = state,
            edgePx = edgePx,
            speedPerFrame = speedPx,
            onPick = { performHapticFeedback(haptics) },
            onReorder = { key, from, to -> reorderableItem(currentOnReorderState, key, from, to) },
        )
    }

    // While a row is grabbed, keep the list scrolling toward a near edge, re-evaluated every
    // frame. Once the row has been dropped, the list is settled instead and no frame loop runs.
    val dragging = dragState.draggedKey
    // Changing the key cancels the running loop, so dropping a row stops auto-scroll at once; the
    // settle branch also runs on first composition, when nothing is held.
    LaunchedEffect(dragging) {
        if (dragState.draggedKey == null) {
            dragState.settleAfterDrop()
            return@LaunchedEffect
        }
        while (isActive) {
            // Suspends until the next frame, so exactly one scroll step runs per frame.
            withFrameNanos { DragReorderState.a(it) }
            dragState.autoScrollStep()
        }
    }

    return dragState
}

/** The long-press pick-up buzz. */
fun performHapticFeedback(haptics: HapticFeedback): Any {
    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    return Unit
}

/** Hands a move on to the newest reorder callback. */
fun reorderableItem(onReorder: State<(key: Any, from: Int, to: Int) -> Unit>, key: Any, from: Int, to: Int): Any {
    onReorder.value(key, from, to)
    return Unit
}

/** A visible row of the list: its index, top offset and height in px. */
data class ReorderSlot(val index: Int, val offset: Int, val size: Int)

/**
 * The state of one drag: which row is held, where it floats and which index it now has. Gesture
 * events come in from [dragReorderItem]; [autoScrollStep] runs once per frame while a row is held.
 */
class DragReorderState(
    private val state: LazyListState,
    private val edgePx: Float,
    private val speedPerFrame: Float,
    private val onPick: () -> Unit,
    private val onReorder: (key: Any, from: Int, to: Int) -> Unit,
) {
    /** The key of the held row, or null when nothing is held. */
    var draggedKey: Any? by mutableStateOf(null)
        private set

    private var draggedIndex = -1
    private var droppedKey: Any? = null
    private var floatingTop by mutableStateOf(0f)
    private var rowSize = 0
    private var pickedUp = false

    fun isDragging(key: Any): Boolean = draggedKey == key

    fun onDragStart(key: Any) {
        val info = state.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key } ?: return
        draggedKey = key
        draggedIndex = info.index
        floatingTop = info.offset.toFloat()
        rowSize = info.size
        pickedUp = true
        onPick()
    }

    fun onDrag(deltaY: Float) {
        if (draggedKey == null) return
        val layout = state.layoutInfo
        floatingTop = clampFloatingTop(floatingTop + deltaY, layout.viewportStartOffset, layout.viewportEndOffset, rowSize)
        moveToFloatingTarget()
    }

    fun onDragStop() {
        droppedKey = draggedKey
        draggedKey = null
        draggedIndex = -1
    }

    /** How far the held row is drawn from where the list places it. */
    fun translationFor(key: Any): Float {
        if (key != draggedKey) return 0f
        if (isAboveViewport(draggedIndex, state.firstVisibleItemIndex)) return 0f
        val info = state.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key } ?: return 0f
        return floatingTop - info.offset
    }

    /** True once after a pick-up, so the click that ends the long press does not also act. */
    fun consumeClickAfterPickUp(): Boolean {
        val consumed = pickedUp
        pickedUp = false
        return consumed
    }

    /** Scrolls toward the edge the held row is near and lets the row displace what it now covers. */
    suspend fun autoScrollStep() {
        if (draggedKey == null) return
        val layout = state.layoutInfo
        val delta = autoScrollDelta(
            floatingTop, rowSize, layout.viewportStartOffset.toFloat(), layout.viewportEndOffset.toFloat(),
            edgePx, speedPerFrame,
        )
        if (delta == 0f) return
        state.scrollBy(delta)
        moveToFloatingTarget()
    }

    /** After a drop, waits for the rows to start gliding, then keeps the dropped row in view. */
    suspend fun settleAfterDrop() {
        val key = droppedKey ?: return
        repeat(SETTLE_FRAMES) { withFrameNanos { a(it) } }
        droppedKey = null
        val layout = state.layoutInfo
        val info = layout.visibleItemsInfo.firstOrNull { it.key == key }
        if (info == null || info.offset < layout.viewportStartOffset || info.offset + info.size > layout.viewportEndOffset) {
            val index = info?.index ?: return
            state.animateScrollToItem(index)
        }
    }

    private fun moveToFloatingTarget() {
        val key = draggedKey ?: return
        val layout = state.layoutInfo
        val slots = layout.visibleItemsInfo.map { ReorderSlot(it.index, it.offset, it.size) }
        val target = reorderTargetIndex(slots, floatingTop + rowSize / 2f, layout.totalItemsCount) ?: return
        if (target == draggedIndex || draggedIndex < 0) return
        val from = draggedIndex
        draggedIndex = target
        // The list keeps its first visible row by key; when that row moves, pin the scroll
        // position by index instead, so the list does not jump after the moved row.
        if (from == state.firstVisibleItemIndex || target == state.firstVisibleItemIndex) {
            state.requestScrollToItem(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset)
        }
        onReorder(key, from, target)
    }

    companion object {
        /** The body of a frame wait: nothing to do but let the frame pass. */
        @JvmStatic
        fun a(frameTimeNanos: Long): Any = Unit
    }
}

/**
 * @param edgeSize        distance in px from an edge within which the list auto-scrolls
 * @param maxSpeed        scroll speed in px **per frame** at the very edge
 */
internal fun autoScrollDelta(
    rowTop: Float,
    rowSize: Int,
    viewportStart: Float,
    viewportEnd: Float,
    edgeSize: Float,
    maxSpeed: Float,
): Float {
    // Zero or negative edge width, or an empty viewport, means no scrolling.
    if (edgeSize <= 0f || viewportEnd <= viewportStart) return 0f
    val rowBottom = rowTop + rowSize
    val distanceToTop = rowTop - viewportStart
    val distanceToBottom = viewportEnd - rowBottom
    return when {
        // Top is tested first, so a row near both edges scrolls up. With edge 72 and speed 10, a
        // row 36 px from the top gives -10 * 36/72 = -5 px; a row already past the edge is clamped
        // to the full -10.
        distanceToTop < edgeSize -> -maxSpeed * ((edgeSize - distanceToTop) / edgeSize).coerceIn(0f, 1f)
        distanceToBottom < edgeSize -> maxSpeed * ((edgeSize - distanceToBottom) / edgeSize).coerceIn(0f, 1f)
        else -> 0f
    }
}

/**
 * Where a floating row should sit, given where it would like to be.
 *
 * The row's top is kept inside the viewport so the whole row stays visible. If the row is taller
 * than the viewport, its top stays at the viewport's start.
 */
internal fun clampFloatingTop(
    desiredTop: Float,
    viewportStart: Int,
    viewportEnd: Int,
    rowSize: Int,
): Float {
    // With viewport 0..500 and a 120 px row, the top may range 0..380, so a desired 450 becomes
    // 380.
    val highest = viewportEnd - rowSize
    // A 600 px row in the same viewport gives -100, so the range collapses to 0 and the top is
    // pinned there.
    val lowest = if (highest < viewportStart) viewportStart else highest
    return desiredTop.coerceIn(viewportStart.toFloat(), lowest.toFloat())
}

/**
 * The index a floating row should displace, given what is on screen.
 *
 * The slot under the row's center is the target. When the center lies outside every slot, the
 * first slot is used if it is above the list, otherwise the last one. Returns null when there are
 * no slots or no items.
 */
internal fun reorderTargetIndex(
    slots: List<ReorderSlot>,
    floatingCenter: Float,
    itemCount: Int,
): Int? {
    // Slots use half-open ranges, so a center exactly on a boundary belongs to the lower slot.
    if (slots.isEmpty() || itemCount <= 0) return null
    val underFinger = slots.firstOrNull { slot ->
        floatingCenter >= slot.offset && floatingCenter < slot.offset + slot.size
    }?.index
    val nearest = underFinger ?: if (floatingCenter < slots.first().offset) {
        slots.first().index
    } else {
        slots.last().index
    }
    // Keeps a slot index that is outside the item count inside 0..itemCount-1.
    return nearest.coerceIn(0, itemCount - 1)
}

/**
 * Whether the accumulated progress covers at least one whole row of the given size.
 */
internal fun hasClimbedAWholeRow(progress: Float, rowSize: Int): Boolean =
    rowSize > 0 && progress >= rowSize

/**
 * Whether a row's index lies before the first visible item, i.e. the row is scrolled off the top.
 */
internal fun isAboveViewport(rowIndex: Int, firstVisibleIndex: Int): Boolean =
    rowIndex >= 0 && rowIndex < firstVisibleIndex
