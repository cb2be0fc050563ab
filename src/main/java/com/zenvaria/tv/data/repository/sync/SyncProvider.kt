package com.zenvaria.tv.data.repository.sync

/** An outside tracking service the app reads from and writes to; [id] is its stored key. */
enum class SyncProvider(val id: String) {
    TRAKT("trakt"),
    SIMKL("simkl")
}
