/*
 * Two card shapes: landscape or poster.
 */
package com.zenvaria.tv.ui.components

enum class CardLayoutMode {
    LANDSCAPE,
    POSTER
}
