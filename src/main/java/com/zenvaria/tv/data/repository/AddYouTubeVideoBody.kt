package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import kotlin.jvm.internal.Ref

/**
 * Prepends [videoId] to the YouTube-collection catalog under [targetProfileId], creating the
 * catalog as needed, or fails as a duplicate / at the cap. Sets [updated] to the new/changed
 * catalog and, on conflict or when the profile changed since the edit was read, [error].
 */
internal suspend fun CatalogRepository.addYouTubeVideoBody(
    store: MutablePreferences,
    targetProfileId: String,
    error: Ref.ObjectRef<CatalogException?>,
    videoId: String,
    title: String,
    updated: Ref.ObjectRef<CatalogConfig?>,
) {
    // A profile switch between reading and applying the edit would write into the wrong profile,
    // so the edit fails instead.
    if (targetProfileId != profileManager.getProfileIdSync()) {
        error.element = CatalogException(R.string.youtube_profile_changed)
        return
    }
    val catalogs = sanitizeCollectionCatalogs(readCatalogsFromPrefs(targetProfileId, store))
    val working = catalogs.toMutableList()
    // With no YouTube catalog the index is -1, getOrNull gives null, and the collection decodes
    // from a null ref.
    val existingIndex = working.indexOfFirst { it.sourceType == CatalogSourceType.YOUTUBE }
    val existing = working.getOrNull(existingIndex)
    val videos = YouTubeCollection.decode(existing?.sourceRef)
    if (videos.any { it.id == videoId }) {
        error.element = CatalogException(R.string.catalog_already_added)
        return
    }
    // Checked before adding, so the collection tops out at exactly 500 videos.
    if (videos.size >= 500) {
        error.element = CatalogException(R.string.youtube_collection_full, listOf(500))
        return
    }
    // The new video goes first, so the newest addition leads the list.
    val encoded = YouTubeCollection.encode(listOf(YouTubeCollection.Video(id = videoId, title = title)) + videos)
    val saved = existing?.copy(sourceRef = encoded)
        ?: CatalogConfig(
            id = "youtube_" + System.currentTimeMillis(),
            title = "YouTube",
            sourceType = CatalogSourceType.YOUTUBE,
            sourceRef = encoded,
        )
    // A newly created collection is inserted as the first catalog.
    if (existing != null) working[existingIndex] = saved else working.add(0, saved)
    writeCatalogField(store, targetProfileId, "catalogsByProfile", gson.toJson(working))
    updated.element = saved
}
