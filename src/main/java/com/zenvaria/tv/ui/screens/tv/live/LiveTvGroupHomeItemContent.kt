package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

class LiveTvGroupHomeItemContent(
    private val items: List<LiveCategory>,
    private val onSelectGroup: (LiveCategory) -> Unit
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {

    /**
     * Draws one full-width plank tile for items[p2], so p2 must be a valid index into items.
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
