/*
 * A no-argument callback that asks an IptvRepository helper whether the captured coroutine context
 * is cancelled. Kind 0 selects the XML EPG fetch helper, and every other value selects the
 * now/next snapshot helper.
 */
package com.zenvaria.tv.data.repository;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function0;

/**
 * Wraps Kotlin functional types as Java-consumable values.
 */
public final class ContextThunkDispatcher implements Function0 {

    public final byte kind;
    public final CoroutineContext context;

    public ContextThunkDispatcher(CoroutineContext context, byte kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public Object invoke() {
        switch (kind) {

            case 0:
                return IptvRepository$fetchVisibleXmlEpgForChannels$parsed$1$1$1.isCancelled(context);
            default:
                return IptvRepository$loadSnapshot$4$1$nowNext$attempt$1$1.isCancelled(context);
        }
    }
}
