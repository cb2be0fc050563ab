/*
 * Binds requestGuideWindowAfter to a no-argument action by capturing the filtered channel list,
 * the category's total count and the paged load limit. Each invoke forwards all three.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Function reference to the local requestGuideWindowAfter of LiveTvScreen.
private class RequestGuideWindowAfterRef(
    private val filteredChannels: List<EnrichedChannel>,
    private val selectedCategoryTotalCount: Int,
    private val pagedLoadedLimit: MutableIntState,
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "requestGuideWindowAfter",
    "LiveTvScreen\$requestGuideWindowAfter(Ljava/util/List;ILandroidx/compose/runtime/MutableIntState;)V",
    0
), () -> Unit {
    /**
     * Only pagedLoadedLimit is a live holder; the list and the count stay as captured.
     */
    override fun invoke() {
        requestGuideWindowAfter(filteredChannels, selectedCategoryTotalCount, pagedLoadedLimit)
    }
}
