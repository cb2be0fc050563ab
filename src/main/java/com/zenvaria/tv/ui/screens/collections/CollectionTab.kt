/*
 * Names the two tabs, movies and series, each with its own list and loading flag.
 */
package com.zenvaria.tv.ui.screens.collections

enum class CollectionTab {
    MOVIES,
    SERIES
}
