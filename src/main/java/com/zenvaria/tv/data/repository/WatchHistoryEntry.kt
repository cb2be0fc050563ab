package com.zenvaria.tv.data.repository

/**
 * A row of the cloud account's watch_history table (a playback position), under its column
 * names; kept locally in the same shape. Times are ISO 8601; [progress] is a 0..1 fraction.
 */
data class WatchHistoryEntry(
    val user_id: String? = null,
    val profile_id: String? = null,
    val media_type: String = "movie",
    val show_tmdb_id: Int = 0,
    val season: Int? = null,
    val episode: Int? = null,
    val title: String? = null,
    val episode_title: String? = null,
    val poster_path: String? = null,
    val backdrop_path: String? = null,
    val progress: Float = 0f,
    val position_seconds: Long = 0L,
    val duration_seconds: Long = 0L,
    val stream_info_hash: String? = null,
    val stream_addon_id: String? = null,
    val stream_source: String? = null,
    val paused_at: String? = null,
    val updated_at: String? = null,
    val source: String? = null
) {
    /** One row per movie or per episode. */
    val key: String get() = "$media_type:$show_tmdb_id:${season ?: ""}:${episode ?: ""}"
}

/**
 * Merges local and cloud rows: one row per [WatchHistoryEntry.key], the later `updated_at`
 * (else `paused_at`) winning, the local row on a tie; newest first.
 */
internal fun mergeWatchHistory(local: List<WatchHistoryEntry>, remote: List<WatchHistoryEntry>): List<WatchHistoryEntry> {
    val merged = LinkedHashMap<String, WatchHistoryEntry>()
    for (entry in local + remote) {
        val current = merged[entry.key]
        if (current == null || entry.timestamp() > current.timestamp()) merged[entry.key] = entry
    }
    return merged.values.sortedByDescending { it.timestamp() }
}

private fun WatchHistoryEntry.timestamp(): String = updated_at ?: paused_at.orEmpty()
