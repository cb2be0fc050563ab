package com.zenvaria.tv;

import android.util.Log;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** Ends a panel addon replacement that suspended; a failure is only logged, as PanelHooks does. */
final class PanelAddonContinuation implements Continuation<Object> {
    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        if (result instanceof Result.Failure) {
            Log.w("PanelHooks", "Replacing the panel addons failed", ((Result.Failure) result).exception);
        }
    }
}
