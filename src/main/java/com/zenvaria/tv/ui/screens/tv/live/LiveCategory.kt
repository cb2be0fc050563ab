package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.StalkerPortalSupport

/**
 * One entry of the category sidebar: "all", "fav", "recent" or a playlist group
 * ("grp:<playlistId>:<group>", with [playlistGroupName] and [playlistId]).
 */
data class LiveCategory(
    val id: String,
    val label: String,
    val count: Int = 0,
    val children: List<LiveCategory> = emptyList(),
    val playlistGroupName: String? = null,
    val playlistId: String? = null,
    val flagEmoji: String? = null,
)

/** A titled block of categories in the sidebar. */
data class LiveSection(val id: String, val title: String, val categories: List<LiveCategory>)

/**
 * The sidebar: the top tier (all, with the countries and their groups below it; favourites,
 * recent), the playlist groups, the adult groups and the hidden groups.
 */
data class LiveCategoryTree(
    val top: List<LiveCategory> = emptyList(),
    val global: LiveSection = LiveSection("playlist", "PLAYLIST", emptyList()),
    val hidden: LiveSection = LiveSection("hidden", "HIDDEN", emptyList()),
    val adult: List<LiveCategory> = emptyList(),
)

/** Channels per category id, worked out once for a channel list. */
class LiveCategoryIndex(
    private val all: List<EnrichedChannel>,
    private val byGroup: Map<String, List<EnrichedChannel>>,
) {
    private val visibleById: Map<String, EnrichedChannel> = byGroup.values.flatten().associateBy { it.id }

    /** The channels of a category; favourites and recents in their own order. */
    fun channelsFor(categoryId: String, favorites: Collection<String>, recents: Collection<String>): List<EnrichedChannel> = when (categoryId) {
        "all" -> all.filter { it.id in visibleById && !it.isAdult }
        "fav" -> favorites.mapNotNull { visibleById[it] }.filterNot { it.isAdult }
        "recent" -> recents.mapNotNull { visibleById[it] }.filterNot { it.isAdult }
        // "country:UK" or one of its groups, "country:UK|grp:<playlistId>:<group>".
        else -> if (categoryId.startsWith(COUNTRY_PREFIX)) {
            val country = categoryId.removePrefix(COUNTRY_PREFIX).substringBefore('|')
            val group = categoryId.substringAfter('|', "")
            (if (group.isEmpty()) all.filter { it.id in visibleById } else byGroup[group].orEmpty())
                .filter { it.country == country && !it.isAdult }
        } else {
            byGroup[categoryId].orEmpty()
        }
    }

    fun isVisibleNonAdultChannel(id: String): Boolean = visibleById[id]?.isAdult == false
}

/** The same, in the form the tree builders call it. */
internal fun isVisibleNonAdultChannel(index: LiveCategoryIndex, id: String): Boolean = index.isVisibleNonAdultChannel(id)

/** All channels, their sidebar tree and index. */
data class EnrichedChannels(
    val all: List<EnrichedChannel>,
    val tree: LiveCategoryTree,
    val index: LiveCategoryIndex,
) {
    companion object {
        val empty = EnrichedChannels(emptyList(), LiveCategoryTree(), LiveCategoryIndex(emptyList(), emptyMap()))
    }
}

/**
 * The channels of a snapshot numbered from 1, their index and their sidebar tree, whose favourite
 * and recent counts take only visible channels; [restricted] groups (locked) stay out of the index.
 */
fun buildFastStartupChannelState(
    all: List<IptvChannel>,
    favSet: Collection<String>,
    rec: Set<String>,
    hiddenGroups: Set<String>,
    groupOrder: List<String>,
    restricted: Set<String> = emptySet(),
): EnrichedChannels {
    val enriched = all.mapIndexed { index, channel -> channel.enrich(index + 1) }
    val index = buildCategoryIndex(enriched, hiddenGroups, restricted)
    return EnrichedChannels(
        enriched,
        buildCategoryTree(
            enriched,
            favSet.count { index.isVisibleNonAdultChannel(it) },
            rec.count { index.isVisibleNonAdultChannel(it) },
            hiddenGroups,
            groupOrder,
        ),
        index,
    )
}

/** Sidebar id of a playlist group key ("playlistId::group"). */
fun groupCategoryId(groupKey: String): String =
    "grp:" + groupKey.substringBefore("::") + ":" + PlaylistGroupKey(groupKey).groupName

/** The index of [enriched], leaving out channels of [hiddenGroupSet] and [restricted] groups. */
fun buildCategoryIndex(enriched: List<EnrichedChannel>, hiddenGroupSet: Set<String>, restricted: Set<String> = emptySet()): LiveCategoryIndex {
    val byGroup = LinkedHashMap<String, MutableList<EnrichedChannel>>()
    for (channel in enriched) {
        val key = channel.groupKey()
        if (key in hiddenGroupSet || key in restricted) continue
        byGroup.getOrPut(groupCategoryId(key)) { ArrayList() } += channel
    }
    return LiveCategoryIndex(enriched, byGroup)
}

/**
 * The sidebar for [all]: the top tier with the given counts, the playlist groups in the saved
 * [groupOrder] (the rest as listed), and the hidden groups apart.
 */
fun buildCategoryTree(
    all: List<EnrichedChannel>,
    favCount: Int,
    recentCount: Int,
    hiddenGroups: Set<String>,
    groupOrder: List<String>,
): LiveCategoryTree {
    val counts = LinkedHashMap<String, Int>()
    all.forEach { counts[it.groupKey()] = (counts[it.groupKey()] ?: 0) + 1 }
    val orderIndex = groupOrder.withIndex().associate { it.value to it.index }
    val keys = counts.keys.sortedBy { orderIndex[it] ?: Int.MAX_VALUE }
    fun category(key: String) = LiveCategory(
        id = groupCategoryId(key),
        label = playlistGroupLabel(PlaylistGroupKey(key).groupName),
        count = counts.getValue(key),
        playlistGroupName = PlaylistGroupKey(key).groupName,
        playlistId = key.substringBefore("::"),
    )
    val (hidden, shown) = keys.partition { it in hiddenGroups }
    val (adult, regular) = shown.partition { isAdultGroup(PlaylistGroupKey(it).groupName, "") }
    val regularKeys = regular.toSet()
    val visible = all.filter { it.groupKey() in regularKeys && !it.isAdult }
    val countries = visible.filter { it.country != null }.groupBy { it.country!! }.toSortedMap().map { (country, channels) ->
        val byGroup = channels.groupBy { it.groupKey() }
        LiveCategory(
            id = COUNTRY_PREFIX + country,
            label = country,
            count = channels.size,
            children = regular.filter { it in byGroup }.map { key ->
                LiveCategory(COUNTRY_PREFIX + country + "|" + groupCategoryId(key), PlaylistGroupKey(key).groupName, byGroup.getValue(key).size)
            },
            flagEmoji = flagEmoji(country),
        )
    }
    return LiveCategoryTree(
        top = listOf(
            LiveCategory("all", "All", visible.size, children = countries),
            LiveCategory("fav", "Favorites", favCount),
            LiveCategory("recent", "Recent", recentCount),
        ),
        global = LiveSection("playlist", "PLAYLIST", regular.map(::category)),
        hidden = LiveSection("hidden", "HIDDEN", hidden.map(::category)),
        adult = adult.map(::category),
    )
}

/** The sidebar label of a playlist group: its name as the playlist gives it. */
internal fun playlistGroupLabel(groupName: String): String = groupName

/** The count [tree] shows for the category [id] (a top, playlist, hidden or adult one), or null. */
internal fun countForCategory(tree: LiveCategoryTree, id: String): Int? =
    (tree.top + tree.global.categories + tree.hidden.categories + tree.adult).firstOrNull { it.id == id }?.count

private const val COUNTRY_PREFIX = "country:"

/** The flag of a two-letter country code ("UK" is GB's), else null. */
private fun flagEmoji(country: String): String? {
    val code = if (country == "UK") "GB" else country
    if (code.length != 2 || !code.all { it in 'A'..'Z' }) return null
    return String(Character.toChars(0x1F1E6 + (code[0] - 'A'))) + String(Character.toChars(0x1F1E6 + (code[1] - 'A')))
}

/** A playlist (or portal) to show alone; [id] is "source:<playlistId>". */
data class TvProviderFilter(val id: String, val label: String, val count: Int)

/**
 * Matches the channels of the chosen provider ("all", or "source:<playlistId>"); a provider no
 * longer among the sources in [config] matches every channel.
 */
fun providerMatcher(providerId: String, config: IptvConfig): (EnrichedChannel) -> Boolean {
    val playlistId = providerId.removePrefix("source:")
    val known = config.playlists.any { it.id == playlistId } || config.stalkerPortals.any { it.id == playlistId }
    if (providerId == "all" || !known) return { true }
    return { StalkerPortalSupport.playlistIdFromChannelId(it.id) == playlistId }
}

/** "All" and each enabled source with its channel count, when there is more than one source. */
fun providerFilters(all: List<EnrichedChannel>, config: IptvConfig): List<TvProviderFilter> {
    val counts = all.groupingBy { StalkerPortalSupport.playlistIdFromChannelId(it.id) }.eachCount()
    val sources = config.playlists.filter { it.enabled }.map { it.id to it.name } +
        config.stalkerPortals.filter { it.enabled }.map { it.id to it.name }
    if (sources.size < 2) return emptyList()
    return listOf(TvProviderFilter("all", "All", all.size)) +
        sources.map { (id, name) -> TvProviderFilter("source:$id", name, counts[id] ?: 0) }
}
