/*
 * Wraps LiveTvScreen$focusedChannelPreview as a zero-argument function object. The constructor
 * captures ten values, and each invoke passes them all back to that function and returns its Pair.
 * The 0 given to FunctionReferenceImpl is the arity, which matches Function0.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.IptvNowNext
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/** Function reference that builds the preview for the currently focused channel. */
internal class FocusedChannelPreviewRef(
  private val focusedChannelObject: Array<EnrichedChannel?>,
  private val visibleEnrichedState: MutableState<EnrichedChannels?>,
  private val filteredChannelIndexById: Map<String?, Int>,
  private val filteredChannels: List<EnrichedChannel>,
  private val currentNowNext: IptvNowNext?,
  private val effectiveGuideNowNext: HashMap<String?, IptvNowNext?>,
  private val focusZone: MutableState<LiveTvFocusZone?>,
  private val focusedChannelId: MutableState<String?>,
  private val playingChannelId: MutableState<String?>,
  private val guideClockMillis: State<Long?>,
) : FunctionReferenceImpl(
  0,
  Intrinsics.Kotlin::class.java,
  "focusedChannelPreview",
  "LiveTvScreen\$focusedChannelPreview([Lcom/zenvaria/tv/ui/screens/tv/live/EnrichedChannel;Landroidx/compose/runtime/MutableState;Ljava/util/Map;Ljava/util/List;Lcom/zenvaria/tv/data/model/IptvNowNext;Ljava/util/HashMap;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/State;)Lkotlin/Pair;",
  0,
), Function0<Pair<*, *>> {
  /**
   * Arguments go in constructor order, which matches the descriptor's parameter list. Plain values
   * such as currentNowNext and filteredChannels are fixed at construction, while the State holders
   * are passed as holders, so the callee can see later writes.
   */
  override operator fun invoke(): Pair<*, *> = `LiveTvScreen$focusedChannelPreview`(focusedChannelObject,
      visibleEnrichedState, filteredChannelIndexById, filteredChannels, currentNowNext,
      effectiveGuideNowNext, focusZone, focusedChannelId, playingChannelId, guideClockMillis)
}
