package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.ui.screens.tv.TvUiState
import com.zenvaria.tv.ui.screens.tv.TvViewModel

import java.util.LinkedHashSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Expands a saved group-order entry into its trimmed key and the label of its group name. */
internal fun groupKeyLabels(raw: String): Sequence<String> {
    val trimmed = raw.trim()
    return sequenceOf(trimmed, playlistGroupLabel(PlaylistGroupKey(trimmed).groupName))
}

/**
 * Syncs the enriched channel tree into the Compose state.
 *
 * When the All count stored in the tree is larger than the loaded channel
 * list, the existing tree is patched in place: Favorites/Recent counts are
 * refreshed, categories are split into playlist and hidden sections, and the
 * saved group order is applied. Otherwise the tree is rebuilt off the main
 * thread.
 */
internal suspend fun syncEnrichedChannels(
    enrichedState: MutableState<EnrichedChannels>,
    viewModel: TvViewModel,
    favSet: Set<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    stateDelegate: State<TvUiState>,
) {
    val enriched = enrichedState.value
    // Identity check: only the shared empty instance skips the sync. An equal but separate empty
    // value still goes through.
    if (enriched === EnrichedChannels.empty) return
    // A missing All count falls back to the loaded size, so the comparison fails and the tree is
    // rebuilt.
    val expectedAllSize = countForCategory(enriched.tree, "all")
        ?: enriched.all.size
    // A stored All count above the loaded list means only part of the channels is in memory. The
    // existing tree is patched rather than built from that partial list.
    if (expectedAllSize > enriched.all.size) {
        val refreshedTop = enriched.tree.top.map { category ->
            when (category.id) {
                "fav" -> category.copy(count = favSet.size)
                "recent" -> category.copy(count = recents.value.size)
                else -> category
            }
        }
        val refreshedPlaylist = mutableListOf<LiveCategory>()
        val refreshedHidden = mutableListOf<LiveCategory>()
        // distinctBy keeps the first occurrence, so a category in both sections is sorted once,
        // and its global entry wins.
        for (category in (enriched.tree.global.categories + enriched.tree.hidden.categories).distinctBy { it.id }) {
            val groupKey = category.playlistGroupName ?: category.label
            val playlistKey = category.playlistId
                ?.takeIf { it.isNotBlank() }
                ?.let { PlaylistGroupKey.build(it, groupKey) }
            // Hidden when the playlist-scoped key, the group name or the label is in the hidden set.
            val isHidden = (playlistKey != null && playlistKey in hiddenGroupSet) ||
                groupKey in hiddenGroupSet ||
                category.label in hiddenGroupSet
            if (isHidden) {
                refreshedHidden.add(category)
            } else {
                refreshedPlaylist.add(category)
            }
        }
        // Rank every saved group-order key and its label by first appearance.
        val groupOrder = stateDelegate.value.snapshot.groupOrder
        // A null map leaves both sections in their current order.
        val orderMap: Map<String, Int>? = if (groupOrder.isEmpty()) {
            null
        } else {
            buildMap<String, Int> {
                // distinct keeps each key's first rank. Without it, a repeated key would take its
                // last index.
                groupOrder.asSequence()
                    .flatMap { groupKeyLabels(it) }
                    .distinct()
                    .forEachIndexed { index, key -> put(key, index) }
            }
        }
        val newTree = enriched.tree.copy(
            refreshedTop,
            LiveSection("playlist", "PLAYLIST", refreshedPlaylist.sortGroupList(orderMap)),
            hidden = LiveSection("hidden", "HIDDEN", refreshedHidden.sortGroupList(orderMap)),
        )
        // State and cache are written only when the tree actually changed.
        if (newTree != enriched.tree) {
            val refreshed = enriched.copy(tree = newTree)
            enrichedState.value = refreshed
            viewModel.setCachedEnrichedChannels(refreshed)
        }
        return
    }
    // The build runs on Default. The state write below runs back on the caller's context.
    val newTree = withContext(Dispatchers.Default) {
        liveTvTreeFromCurrent(enriched, favSet, recents, hiddenGroupSet, stateDelegate)
    }
    enrichedState.value = enriched.copy(tree = newTree)
}

/**
 * Apply the preset-sort `orderMap` to a list of group categories.
 * Returns the input list unchanged when orderMap is null. Otherwise sorts
 * groups found in orderMap by their stored rank; groups missing from the
 * saved order fall to the end, keeping their previous relative order via
 * `sortedWith` stability.
 */
private fun List<LiveCategory>.sortGroupList(orderMap: Map<String, Int>?): List<LiveCategory> {
    if (orderMap == null) return this
    // compareTo on ranks cannot overflow, so the MAX_VALUE sentinel is fine.
    val highestRank = Int.MAX_VALUE
    return sortedWith { a, b ->
        val aKey = a.playlistGroupName ?: a.label
        val bKey = b.playlistGroupName ?: b.label
        val aScoped = a.playlistId
            ?.takeIf { it.isNotBlank() }
            ?.let { PlaylistGroupKey.build(it, aKey) }
        val aLabelKey = playlistGroupLabel(aKey)
        // Lookup order is playlist-scoped key, then group label, then raw label. The first hit
        // wins.
        val aRank = aScoped?.let { orderMap[it] }
            ?: orderMap[aLabelKey]
            ?: orderMap[a.label]
            ?: highestRank
        val bScoped = b.playlistId
            ?.takeIf { it.isNotBlank() }
            ?.let { PlaylistGroupKey.build(it, bKey) }
        val bLabelKey = playlistGroupLabel(bKey)
        val bRank = bScoped?.let { orderMap[it] }
            ?: orderMap[bLabelKey]
            ?: orderMap[b.label]
            ?: highestRank
        aRank.compareTo(bRank)
    }
}
