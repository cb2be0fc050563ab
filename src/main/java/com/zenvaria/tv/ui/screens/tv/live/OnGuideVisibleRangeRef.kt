/*
 * Adapts onGuideVisibleRange to a two-Int callback that receives a first and a last index. The
 * twelve captured values come first and the two indices are appended, matching the trailing II in
 * the descriptor and the arity of 2 given to the base class.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Function reference to the local onGuideVisibleRange of LiveTvScreen.
private class OnGuideVisibleRangeRef(
    private val isTouchDevice: Boolean,
    private val filteredChannels: List<EnrichedChannel>,
    private val mobileScrollCommitJob: Array<Job?>,
    private val focusCommitScope: CoroutineScope,
    private val shouldWindowGuide: Boolean,
    private val selectedCategoryTotalCount: Int,
    private val epgPrefetchAnchorId: MutableState<String?>,
    private val rememberedChannelByCategory: Map<String, String>,
    private val categoryScope: String,
    private val pagedLoadedLimit: MutableIntState,
    private val guideWindowStart: MutableIntState,
    private val guideWindowEnd: MutableIntState,
) : FunctionReferenceImpl(
    2,
    Intrinsics.Kotlin::class.java,
    "onGuideVisibleRange",
    "LiveTvScreen\$onGuideVisibleRange(ZLjava/util/List;[Lkotlinx/coroutines/Job;Lkotlinx/coroutines/CoroutineScope;ZILandroidx/compose/runtime/MutableState;Ljava/util/Map;Ljava/lang/String;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableIntState;II)V",
    0
), (Int, Int) -> Unit {
    /**
     * The Boolean and Int fields, the channel list, the category map and categoryScope are fixed
     * for each instance. The MutableIntState windows, the anchor state and the job array are
     * shared references, so any update made through them in one call is seen by the next call and
     * by the screen.
     */
    override fun invoke(first: Int, last: Int) {
        onGuideVisibleRange(
            isTouchDevice, filteredChannels, mobileScrollCommitJob, focusCommitScope, shouldWindowGuide, selectedCategoryTotalCount, epgPrefetchAnchorId, rememberedChannelByCategory, categoryScope, pagedLoadedLimit, guideWindowStart, guideWindowEnd, first, last
        )
    }
}
