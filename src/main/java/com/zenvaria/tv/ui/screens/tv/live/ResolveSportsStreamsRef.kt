package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonRepository
import com.zenvaria.tv.data.repository.SportsAddonStream
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [SportsAddonRepository.resolve]; the repository is held as the reference's receiver.
 * Its function type returns Any? as the reference's does; [invoke] gives the streams.
 */
internal class ResolveSportsStreamsRef(
  receiver: Any,
) : FunctionReferenceImpl(
  2,
  receiver,
  SportsAddonRepository::class.java,
  "resolve",
  "resolve(Lcom/zenvaria/tv/data/model/SportsAddonEvent;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0,
), suspend (SportsAddonEvent) -> Any? {
  /**
   * The receiver is cast on each call, so a receiver that is not a SportsAddonRepository throws
   * ClassCastException only when invoked, not at construction.
   */
  override suspend operator fun invoke(p1: SportsAddonEvent): List<SportsAddonStream> =
      (receiver as SportsAddonRepository).resolve(p1)
}
