/*
 * Adapts a flow of IPTV configurations into a flow of favorites source keys. Each collect starts a
 * fresh collection of the source, wrapping the caller's collector.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.IptvConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IptvSourceKeyFlow(private val source: Flow<IptvConfig>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(IptvSourceKeyCollector(collector))
    }
}
