package com.zenvaria.tv.data.model

/** Group a collection tile belongs to. */
enum class CollectionGroupKind {
    GENRE
}
