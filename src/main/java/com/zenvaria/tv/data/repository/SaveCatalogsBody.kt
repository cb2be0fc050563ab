package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.model.CatalogConfig
import kotlin.jvm.internal.Ref

/**
 * Writes the catalogs field, bailing without setting [saved] when [expected] no longer matches
 * the live snapshot (a concurrent editor changed an input, so our `expected` list is stale).
 */
internal suspend fun CatalogRepository.saveCatalogsBody(
    store: MutablePreferences,
    expected: Preferences?,
    profileId: String,
    sanitized: List<CatalogConfig>,
    saved: Ref.BooleanRef,
) {
    // Abort only when an *input* we derived this list from changed concurrently.
    if (expected != null) {
        // Every cloud field is compared, not only catalogs, since the list was derived from all of
        // them.
        for (field in CatalogCloudFields.fields) {
            val key = catalogFieldKey(profileId, field)
            if (store[key] != expected[key]) return
        }
    }
    // True when there is no snapshot to compare against, or when the field already has a recorded
    // baseline.
    val catalogHasBaseline = expected == null ||
        CatalogCloudFields.hasBaseline(store, profileId, "catalogsByProfile")

    writeCatalogField(
        store,
        profileId,
        "catalogsByProfile",
        gson.toJson(sanitized),
        preserveNewerRemote = catalogHasBaseline,
    )
    // Reached only when no compared field changed.
    saved.element = true
}
