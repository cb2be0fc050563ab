/*
 * Measures list items by index against constraints that leave the scrolling axis unbounded. It
 * then wraps the placeables, key, content type and layout settings into a MeasuredListItem. The
 * settings are read from the LazyListItemMeasurer subclass, so measureItem works only on instances
 * of it.
 */
package unnamed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

@OptIn(ExperimentalFoundationApi::class)
public abstract class LazyItemMeasurer(constraints: Constraints, isVertical: Boolean, itemProvider: ListItemProvider, measureScope: LazyLayoutMeasureScope) {
    val itemProvider: ListItemProvider
    val measureScope: LazyLayoutMeasureScope
    val constraints: Constraints

    init {
        this.itemProvider = itemProvider
        this.measureScope = measureScope
        // Min bounds become zero. Vertical keeps the max width and unbounds the height; horizontal
        // does the reverse. Example: vertical with a max of 400x800 gives 400 by Int.MAX_VALUE.
        this.constraints = Constraints(
            maxWidth = constraints.maxWidth.let {
                if (isVertical) it else Int.MAX_VALUE
            },
            maxHeight = constraints.maxHeight.let {
                if (!isVertical) it else Int.MAX_VALUE
            }
        )
    }

    fun measureItem(index: Int): MeasuredListItem {
        val key: Any? = itemProvider.getKey(index)
        val contentType: Any? = itemProvider.getContentType(index)
        val placeables: List<Placeable> =
            measureScope.measure(index, constraints)
        // Any other subclass throws ClassCastException here.
        val measurer = this as LazyListItemMeasurer
        val spacing: Int =
            if (index == measurer.itemCount - 1) 0 else measurer.spacing
        return MeasuredListItem(
            index = index,
            placeables = placeables,
            isVertical = measurer.isVertical,
            horizontalAlignment = measurer.horizontalAlignment,
            verticalAlignment = measurer.verticalAlignment,
            layoutDirection = measurer.layoutScope.layoutDirection,
            reverseLayout = measurer.reverseLayout,
            beforeContentPadding = measurer.beforeContentPadding,
            afterContentPadding = measurer.afterContentPadding,
            spacing = spacing,
            visualOffset = measurer.visualOffset,
            key = key,
            contentType = contentType,
        )
    }
}
