/*
 * Passes the source list and variant groups unchanged to collapseChannelVariants behind a suspend
 * signature.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal suspend fun loadCollapsedChannels(
    source: List<EnrichedChannel>,
    variantGroups: Map<String, List<EnrichedChannel>>
): List<EnrichedChannel> =
    collapseChannelVariants(source, variantGroups)
