/*
 * Renders one source row as a full-width control, marking it selected by id and calling the
 * selector on click.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag

import com.zenvaria.tv.util.tr

@Composable
internal fun LazyItemScope.OledSourceItem(
    index: Int,
    items: List<WatchlistSourceItem>,
    selectedId: String,
    select: (WatchlistSourceItem) -> Unit,
) {
    // Index must lie within items, or this lookup throws.
    val source = items[index]
    // The test tag is built from the source id, and the title goes through tr before display; only
    // home-server sources get an icon, Movie when the collection type is movie in any case, Tv
    // otherwise, while other sources get null.
    OledControl(
        source.title.tr(),
        Modifier.fillMaxWidth().testTag("library-source-${source.id}"),
        selected = source.id == selectedId,
        leadingIcon = (source as? WatchlistSourceItem.HomeServer)
            ?.let { server ->
                if (server.candidate.collectionType.equals("movie", ignoreCase = true)) {
                    Icons.Outlined.Movie
                } else {
                    Icons.Outlined.Tv
                }
            },
        onClick = { select(source) },
    )
}
