/*
 * Enriches each channel, numbering them from one by list position.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

suspend fun enrichChannels(snapshot: List<IptvChannel>): List<EnrichedChannel> = snapshot.mapIndexed { idx, ch ->
    ch.enrich(idx + 1)
}
