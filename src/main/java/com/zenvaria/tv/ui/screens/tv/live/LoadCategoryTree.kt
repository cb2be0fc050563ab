/*
 * Narrows the current category tree to the selected provider: a category is kept when its
 * playlistId equals the provider id or that id without a "source:" prefix, or when its id starts
 * with "grp:" followed by either form and a colon. When neither the global nor the hidden section
 * has such a category, a fresh tree is built from visibleChannels instead. Otherwise the "all",
 * "fav" and "recent" counts are recomputed for the narrowed tree.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.ui.screens.tv.TvUiState

/**
 * Builds the category tree limited to the selected provider. Falls back to a
 * freshly built tree when neither the global nor the hidden section has a
 * category of that provider.
 */
internal fun loadCategoryTree(
    current: EnrichedChannels,
    visibleChannels: List<EnrichedChannel>,
    favSet: Set<String>,
    recents: MutableState<LinkedHashSet<String>>,
    hiddenGroupSet: Set<String>,
    providerState: MutableState<String>,
    index: LiveCategoryIndex,
    tvState: State<TvUiState>,
): LiveCategoryTree {
    val selectedProvider = providerState.value
    // removePrefix leaves ids without the prefix unchanged; for "source:abc" both "source:abc" and
    // "abc" are tried, so categories keyed either way match.
    val selectedSourcePrefix = selectedProvider.removePrefix("source:")
    val filteredGlobal = current.tree.global.categories.filter { cat ->
        cat.playlistId == selectedProvider ||
            cat.playlistId == selectedSourcePrefix ||
            cat.id.startsWith("grp:$selectedProvider:") ||
            cat.id.startsWith("grp:$selectedSourcePrefix:")
    }

    if (filteredGlobal.isEmpty() && current.tree.hidden.categories.none { cat ->
            cat.playlistId == selectedProvider ||
                cat.playlistId == selectedSourcePrefix ||
                cat.id.startsWith("grp:$selectedProvider:") ||
                cat.id.startsWith("grp:$selectedSourcePrefix:")
        }
    ) {
        // Only favorites and recents that the index reports as visible non-adult channels are
        // counted.
        val favCount = favSet.count { favoriteId ->
            index.isVisibleNonAdultChannel(favoriteId)
        }
        val recentCount = recents.value.count { recentId ->
            index.isVisibleNonAdultChannel(recentId)
        }
        return buildCategoryTree(
            visibleChannels,
            favCount,
            recentCount,
            hiddenGroupSet,
            tvState.value.snapshot.groupOrder,
        )
    }

    val filteredHidden = current.tree.hidden.categories.filter { cat ->
        cat.playlistId == selectedProvider ||
            cat.playlistId == selectedSourcePrefix ||
            cat.id.startsWith("grp:$selectedProvider:") ||
            cat.id.startsWith("grp:$selectedSourcePrefix:")
    }

    // The "all" count sums only the kept global categories, so hidden ones are left out; global
    // counts 10 and 5 give 15.
    val allGroupCount = filteredGlobal.sumOf { cat -> cat.count }
    // Top entries other than "all", "fav" and "recent" are kept as they are.
    val tree = current.tree.top.map { cat ->
        when (cat.id) {
            "all" -> cat.copy(count = allGroupCount)
            "fav" -> cat.copy(count = favSet.count { index.isVisibleNonAdultChannel(it) })
            "recent" -> cat.copy(count = recents.value.count { index.isVisibleNonAdultChannel(it) })
            else -> cat
        }
    }

    // Only the top, global and hidden sections are replaced; copy keeps every other field of the
    // existing tree.
    return current.tree.copy(
        top = tree,
        global = current.tree.global.copy(categories = filteredGlobal),
        hidden = current.tree.hidden.copy(categories = filteredHidden),
    )
}
