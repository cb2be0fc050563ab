package com.zenvaria.tv.ui.screens.tv.live

/**
 * The channel list after duplicate-variant collapsing.
 */
internal fun loadCollapsedChannels(
    accessibleVisibleChannels: List<EnrichedChannel>,
    groups: Map<String, List<EnrichedChannel>>,
): List<EnrichedChannel> = collapseChannelVariants(
    accessibleVisibleChannels,
    groups
)
