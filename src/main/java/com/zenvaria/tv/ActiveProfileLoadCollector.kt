package com.zenvaria.tv

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector

private class ActiveProfileLoadCollector<T>(
    private val downstream: FlowCollector<ActiveProfileLoadState>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every emitted value must be a Profile; anything else throws ClassCastException.
        downstream.emit(ActiveProfileLoadState.Loaded(value as Profile))
    }
}
