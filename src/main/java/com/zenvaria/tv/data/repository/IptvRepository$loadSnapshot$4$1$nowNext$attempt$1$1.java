package com.zenvaria.tv.data.repository;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.JobKt;

/** ContextThunkDispatcher's other kind: whether the snapshot load building now/next was cancelled. */
final class IptvRepository$loadSnapshot$4$1$nowNext$attempt$1$1 {
    private IptvRepository$loadSnapshot$4$1$nowNext$attempt$1$1() {
    }

    static Boolean isCancelled(CoroutineContext context) {
        return !JobKt.isActive(context);
    }
}
