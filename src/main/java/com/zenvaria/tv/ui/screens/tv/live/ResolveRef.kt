/*
 * Binds SportsAddonRepository.resolve to a repository instance held as the reference receiver. The
 * result is a suspending function that maps an event to its list of streams.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonRepository
import com.zenvaria.tv.data.repository.SportsAddonStream
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to SportsAddonRepository.resolve.
private class ResolveRef(
    receiver: Any,
) : FunctionReferenceImpl(
    2,
    receiver,
    SportsAddonRepository::class.java,
    "resolve",
    "resolve(Lcom/zenvaria/tv/data/model/SportsAddonEvent;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (SportsAddonEvent) -> List<SportsAddonStream> {
    override suspend fun invoke(event: SportsAddonEvent): List<SportsAddonStream> {
        // The receiver is cast on every call, so an object that is not a SportsAddonRepository
        // throws ClassCastException here.
        return (receiver as SportsAddonRepository).resolve(event)
    }
}
