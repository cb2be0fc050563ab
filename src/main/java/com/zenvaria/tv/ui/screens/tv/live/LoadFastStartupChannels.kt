/*
 * Enriches each raw channel for fast startup, numbering positions from 1, so the first channel
 * gets 1.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

internal fun loadFastStartupChannels(directChannels: List<IptvChannel>): List<EnrichedChannel> =
    directChannels.mapIndexed { index, channel ->
        enrichForFastStartup(channel, index + 1)
    }
