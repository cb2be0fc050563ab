/*
 * Each remote field is either skipped, when the local value is newer, or deduplicated, stored, and
 * recorded with its timestamps for later comparisons.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Merges remote catalog fields into the local store, keeping any field the user just
 * changed locally. */
internal suspend fun CatalogRepository.applyCloudCatalogsBody(
    store: MutablePreferences,
    fields: Map<String, String>,
    profileId: String,
    timestamps: JSONObject,
    preservedLocal: Ref.BooleanRef,
) {
    fields.forEach { (field, remoteJson) ->
        if (CatalogCloudFields.isNewerLocal(store, profileId, field, timestamps)) {
            preservedLocal.element = true
            // Only this field is skipped; the loop goes on with the rest.
            return@forEach
        }
        val normalized = if (field == "catalogsByProfile") {
            gson.toJson(parseCatalogsJson(remoteJson).distinctBy { it.id })
        } else {
            // Other fields are string lists; a null parse becomes empty and repeats are dropped.
            val parsed = gson.fromJson<List<String>>(remoteJson, hiddenListType).orEmpty().distinct()
            gson.toJson(parsed)
        }
        store[catalogFieldKey(profileId, field)] = normalized
        CatalogCloudFields.recordRemote(store, profileId, field, normalized, timestamps)
    }
}
