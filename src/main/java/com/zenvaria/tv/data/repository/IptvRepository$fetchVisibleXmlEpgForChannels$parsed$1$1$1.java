package com.zenvaria.tv.data.repository;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.JobKt;

/** ContextThunkDispatcher kind 0: whether the guide read running in this context was cancelled. */
final class IptvRepository$fetchVisibleXmlEpgForChannels$parsed$1$1$1 {
    private IptvRepository$fetchVisibleXmlEpgForChannels$parsed$1$1$1() {
    }

    static Boolean isCancelled(CoroutineContext context) {
        return !JobKt.isActive(context);
    }
}
