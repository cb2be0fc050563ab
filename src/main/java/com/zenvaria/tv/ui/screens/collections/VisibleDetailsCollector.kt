package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class VisibleDetailsCollector(
    private val latestOnVisibleDetailsChanged: State<(List<MediaItem>) -> Unit>,
) : FlowCollector<List<MediaItem>> {
    /**
     * Reads the callback on each emit, so a replaced lambda applies without restarting collection.
     */
    override suspend fun emit(value: List<MediaItem>) {
        latestOnVisibleDetailsChanged.value(value)
    }
}
