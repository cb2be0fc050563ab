package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.Job

/** Function reference that forwards a guide's visible row range to the screen's range handler. */
internal class GuideVisibleRangeRef(
  private val isTouchDevice: Boolean,
  private val filteredChannels: List<EnrichedChannel>,
  private val mobileScrollCommitJob: Array<Job?>,
  private val focusCommitScope: CoroutineScope,
  private val shouldWindowGuide: Boolean,
  private val selectedCategoryTotalCount: Int,
  private val epgPrefetchAnchorId: MutableState<String?>,
  private val rememberedChannelByCategory: Map<String?, String?>,
  private val categoryScope: String,
  private val pagedLoadedLimit: MutableIntState,
  private val guideWindowStart: MutableIntState,
  private val guideWindowEnd: MutableIntState,
) : FunctionReferenceImpl(
  2,
  Intrinsics.Kotlin::class.java,
  "onGuideVisibleRange",
  "LiveTvScreen\$onGuideVisibleRange(ZLjava/util/List;[Lkotlinx/coroutines/Job;Lkotlinx/coroutines/CoroutineScope;ZILandroidx/compose/runtime/MutableState;Ljava/util/Map;Ljava/lang/String;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableIntState;II)V",
  0,
), Function2<Int, Int, Unit> {
  /**
   * The 2 passed to FunctionReferenceImpl is this method's arity. Both ints are forwarded unchanged and in
   * the same order as the final arguments, matching the trailing II in the descriptor.
   */
  override operator fun invoke(p1: Int, p2: Int) {
    // State holders and the job array are passed by reference, so any write the handler makes to
    // them is visible to the screen.
    `LiveTvScreen$onGuideVisibleRange`(isTouchDevice, filteredChannels, mobileScrollCommitJob,
        focusCommitScope, shouldWindowGuide, selectedCategoryTotalCount, epgPrefetchAnchorId,
        rememberedChannelByCategory, categoryScope, pagedLoadedLimit, guideWindowStart,
        guideWindowEnd, p1, p2)
  }
}
