/*
 * Resolves a show's external ids through resolveExternalIds with the TV media type, returning null
 * when unresolved.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbExternalIds
import com.zenvaria.tv.data.model.MediaType

internal suspend fun MediaRepository.fetchTvExternalIds(tvId: Int): TmdbExternalIds? =
    resolveExternalIds(MediaType.TV, tvId)
