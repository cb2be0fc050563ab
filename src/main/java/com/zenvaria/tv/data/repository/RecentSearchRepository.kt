/*
 * Keeps up to ten search queries as a JSON array in shared preferences and publishes them through
 * a state flow. Each change reads the stored list, edits it and writes it back, and writing also
 * replaces the flow's value.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray

/** The last searches, newest first, kept across restarts. */
@Singleton
class RecentSearchRepository @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val _recentSearches = MutableStateFlow(read())
    val recentSearches: StateFlow<List<String>> get() = _recentSearches

    /** Puts [query] first; the same query typed again moves up instead of repeating. */
    fun add(query: String) {
        val trimmed = query.trim()
        if (trimmed.isEmpty()) return
        // Earlier copies are dropped ignoring case, so typing "Dune" after "dune" leaves a single
        // "Dune" in first place; then only the newest MAX_ENTRIES are kept.
        val updated = (listOf(trimmed) + read().filterNot { it.equals(trimmed, ignoreCase = true) })
            .take(MAX_ENTRIES)
        write(updated)
    }

    /**
     * Matches the exact text, unlike add, which ignores case.
     */
    fun remove(query: String) = write(read().filterNot { it == query })

    fun clear() = write(emptyList())

    private fun key() = "recent"

    private fun read(): List<String> {
        val raw = prefs.getString(key(), null) ?: return emptyList()
        // A stored value that isn't a JSON array of strings reads as no searches.
        return runCatching {
            val array = JSONArray(raw)
            List(array.length()) { array.getString(it) }
        }.getOrDefault(emptyList())
    }

    private fun write(list: List<String>) {
        prefs.edit().putString(key(), JSONArray(list).toString()).apply()
        _recentSearches.value = list
    }

    companion object {
        private const val PREFS_NAME = "recent_searches"
        const val MAX_ENTRIES = 10
    }
}
