package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Load the deferred categories in small parallel batches (max 3 concurrent). */
internal suspend fun loadCategoryBatches(
    scope: CoroutineScope,
    deferredBatch: List<CatalogConfig>,
    requestId: Long,
    model: HomeViewModel
) {
    // Batches run one after another, each waiting for all its loads. For example, 7 configs run as
    // 3, then 3, then 1.
    deferredBatch.chunked(3).forEach { batch ->
        val batchResults = batch.map { cfg ->
            scope.async {
                loadCategoryPage(model, cfg, requestId)
            }
        }.awaitAll().filterNotNull()
        // Mark success as soon as a batch yields categories instead of waiting for all batches.
        if (batchResults.isNotEmpty()) {
            // Rechecked because a newer load may have started while this batch ran.
            if (requestId == model.loadHomeRequestId) {
                model.markHomeDataLoadSuccessful(requestId)
            }
        }
    }
}
