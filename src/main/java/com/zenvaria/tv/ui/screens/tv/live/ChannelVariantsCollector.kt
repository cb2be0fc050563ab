package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * Resolves every channel that shares [channel]'s programme. Comparison
 * key prefers `epgId` and falls back to `tvgName`. Rows in hidden or
 * restricted playlist groups are filtered out.
 *
 * The calling channel is always included in the returned list: it is
 * prepended when missing, and the final list is deduplicated by id.
 */
internal suspend fun collectChannelVariants(
    channel: EnrichedChannel,
    viewModel: TvViewModel,
    hiddenGroups: Set<String>,
    restrictedGroups: Set<String>
): List<EnrichedChannel> {
    // Prefer the source-side `epgId`; fall back to `tvgName`.
    val variantKey = channelVariantKey(channel.source)
    // The key is null when both epgId and tvgName are null or blank.
    val variants: Iterable<IptvChannel> = viewModel.iptvRepository.pagedChannelVariants(variantKey)
    val enriched = variants.mapIndexed { index, variant -> enrichForFastStartup(variant, index + 1) }
    // Hidden groups are filtered through the restricted-group check by merging both sets.
    val combinedRestricted = hiddenGroups.union(restrictedGroups)
    val filtered = enriched
        .filterNot { isRestrictedPlaylistGroup(it, combinedRestricted) }
    // The calling channel is kept even when its own group would be filtered out, and it then comes
    // first.
    val withCurrent = if (filtered.any { it.id == channel.id }) {
        filtered
    } else {
        listOf(channel) + filtered
    }
    // distinctBy keeps the first row for each id.
    return withCurrent.distinctBy { it.id }
}

/** The key channels that show the same programme share: `epgId`, else `tvgName`; null when both are blank. */
internal fun channelVariantKey(channel: IptvChannel): String? =
    channel.epgId?.takeIf { it.isNotBlank() } ?: channel.tvgName?.takeIf { it.isNotBlank() }

/** The channels of [channels] that share a variant key, by key; keys held by one channel are left out. */
internal fun buildVariantGroups(channels: List<EnrichedChannel>): Map<String, List<EnrichedChannel>> =
    channels.groupBy { channelVariantKey(it.source) }
        .filter { (key, group) -> key != null && group.size > 1 }
        .mapKeys { it.key!! }

/** [source] with each of [variantGroups] shown once, by its first channel in [source]. */
internal fun collapseChannelVariants(
    source: List<EnrichedChannel>,
    variantGroups: Map<String, List<EnrichedChannel>>,
): List<EnrichedChannel> {
    val shownKeys = HashSet<String>()
    return source.filter { channel ->
        val key = channelVariantKey(channel.source)
        key == null || key !in variantGroups || shownKeys.add(key)
    }
}
