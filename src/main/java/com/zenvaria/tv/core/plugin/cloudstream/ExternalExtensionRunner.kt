package com.zenvaria.tv.core.plugin.cloudstream

import android.util.Log
import com.lagradost.cloudstream3.MainAPI
import com.lagradost.cloudstream3.SearchResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/** Runs the providers of the loaded extensions: a search asks every provider, or the one named. */
class ExternalExtensionRunner(private val loader: ExternalExtensionLoader) {

    /** Results of every loaded provider (or only [providerName]'s); a failing provider gives none. */
    suspend fun search(query: String, providerName: String? = null): List<SearchResponse> {
        val normalized = b(query)
        if (normalized.isEmpty()) return emptyList()
        val providers = loader.providers.value.filter { providerName == null || processName(this, it.name) == processName(this, providerName) }
        return withContext(Dispatchers.IO) {
            coroutineScope {
                providers.map { api -> async { searchOne(api, normalized) } }.awaitAll().flatten()
            }
        }
    }

    private suspend fun searchOne(api: MainAPI, query: String): List<SearchResponse> =
        runCatching { api.search(query).orEmpty() }
            .onFailure { Log.w(TAG, "Search in ${api.name} failed", it) }
            .getOrDefault(emptyList())

    companion object {
        private const val TAG = "ExternalExtensionRunner"

        /** A query as providers get it: trimmed, inner whitespace collapsed. */
        @JvmStatic
        fun b(query: String): String = query.trim().replace(Regex("\\s+"), " ")

        /** A provider name as compared: case and surrounding space ignored. */
        @JvmStatic
        fun processName(runner: ExternalExtensionRunner, name: String): String = name.trim().lowercase()
    }
}
