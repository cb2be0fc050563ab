/*
 * Maps each IPTV configuration to its favorites source key and emits it downstream, suspending
 * until the downstream collector accepts it.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.IptvConfig
import kotlinx.coroutines.flow.FlowCollector

internal class IptvSourceKeyCollector(private val downstream: FlowCollector<String>) : FlowCollector<IptvConfig> {
    override suspend fun emit(value: IptvConfig) {
        downstream.emit(iptvFavoriteSourceKey(value))
    }
}
