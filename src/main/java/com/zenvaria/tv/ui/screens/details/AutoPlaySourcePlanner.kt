@file:JvmName("AutoPlaySourcePlannerKt")

package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.AutoplayLimits
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.screens.player.eligiblePlayerAutoplayStreams

/** Whether autoplay may pick [stream]: at least [minQuality] lines (0 = any) and within [limits]. */
fun withinLimits(minQuality: Int, limits: AutoplayLimits, stream: StreamSource): Boolean =
    eligiblePlayerAutoplayStreams(listOf(stream), minQuality, limits).isNotEmpty()
