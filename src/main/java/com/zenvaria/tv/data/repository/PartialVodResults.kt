package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs a VOD search for at most [timeoutMs]. The search hands what it has found so far to the
 * sink; when time runs out, the last of those partial results is returned instead of nothing.
 */
internal suspend fun withPartialVodResults(
    timeoutMs: Long,
    block: suspend ((List<StreamSource>) -> Unit) -> List<StreamSource>
): List<StreamSource> {
    val latest = Ref.ObjectRef<List<StreamSource>>()
    latest.element = emptyList()
    @Suppress("UNCHECKED_CAST")
    val sink = KeyedDispatcher(latest, 2) as (List<StreamSource>) -> Unit
    return boundedSearch(timeoutMs, block, sink) ?: latest.element
}

private suspend fun boundedSearch(
    timeoutMs: Long,
    block: suspend ((List<StreamSource>) -> Unit) -> List<StreamSource>,
    sink: (List<StreamSource>) -> Unit
): List<StreamSource>? = withTimeoutOrNull(timeoutMs) { block(sink) }
