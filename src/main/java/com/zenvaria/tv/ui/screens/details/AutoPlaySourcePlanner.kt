/*
 * Checks one stream against the autoplay filters. It ranks the stream's quality label, or its name
 * when there is no label. It compares that rank with a floor and a ceiling, and compares the byte
 * size with a cap.
 */
@file:JvmName("AutoPlaySourcePlannerKt")

package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.AutoplayLimits
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.screens.player.qualityRank
import com.zenvaria.tv.ui.screens.player.sizeBytes

/** Whether autoplay may pick [stream]: at least [minQuality] lines (0 = any) and within [limits]. */
fun withinLimits(minQuality: Int, limits: AutoplayLimits, stream: StreamSource): Boolean {
    val rank = qualityRank(stream.quality ?: stream.name)
    // A ceiling label that ranks 0 counts as no ceiling.
    val maxRank = limits.maxQuality?.let(::qualityRank)?.takeIf { it > 0 }
    // The size hint's byte count comes first, then the parsed size text. When neither yields a
    // number, the size cap does not apply.
    val bytes = stream.behaviorHints?.videoSize ?: sizeBytes(stream.size)
    return !stream.url.isNullOrBlank() &&
        (minQuality <= 0 || rank >= minQuality) &&
        (maxRank == null || rank <= maxRank) &&
        (limits.maxSizeBytes == null || bytes == null || bytes <= limits.maxSizeBytes)
}
