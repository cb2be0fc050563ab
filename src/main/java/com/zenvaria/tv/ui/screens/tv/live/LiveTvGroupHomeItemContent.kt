/*
 * Renders each live category of a lazy list as a clickable tile. The lazy list calls invoke with
 * its item scope, the index, the composer and change flags, and invoke forwards all four to the
 * content lambda. That lambda looks up the category by index, binds a click that passes it to
 * onSelectGroup, and draws it with GroupPlankTile at full width with padding.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

class LiveTvGroupHomeItemContent(
    private val items: List<LiveCategory>,
    private val onSelectGroup: (LiveCategory) -> Unit
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {

    /**
     * An index outside items throws from the list lookup. The category is captured on each call,
     * so each tile's click reports its own row.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { p2 ->
        val category = items[p2]
        val onClick = { onSelectGroup(category) }
        GroupPlankTile(
            category,
            onClick,
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)
        )
    }

    // The lazy list hands over its composer and change flags, so the content runs in its compiled form.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int
    ) {
        (content as (LazyItemScope, Int, Composer, Int) -> Unit)(p1, p2, p3, p4)
    }
}

/** A live group as a wide tile, its name and channel count; a click opens the group. */
@Composable
fun GroupPlankTile(category: LiveCategory, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier.background(LiveColors.panelRaised, RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the label take all remaining width, which pushes the count to the right
        // edge of the tile.
        Text(liveCategoryLabel(category.label), Modifier.weight(1f), style = LiveType.catLabel.copy(color = LiveColors.fg))
        Text(category.count.toString(), style = LiveType.numberMono.copy(color = LiveColors.fgMute))
    }
}
