/*
 * Publishes the merged catalogs through publishMerged, then stores SystemClock.elapsedRealtime in
 * the shared LongRef. This is a monotonic clock, so the stored stamp is unaffected by wall-clock
 * changes.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import com.zenvaria.tv.data.model.Category
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

// Publishes the merged catalogs and records the publish time for throttling.
internal fun HomeViewModel.publishMergedAndStamp(
    lastCustomCatalogPublishMs: Ref.LongRef,
    customIds: Set<String>,
    loadedById: ConcurrentHashMap<String, Category>,
    existingCustomById: Map<String, Category>,
    baseById: Map<String, Category>,
) {
    publishMerged(customIds, loadedById, existingCustomById, baseById)
    lastCustomCatalogPublishMs.element = SystemClock.elapsedRealtime()
}
