package com.zenvaria.tv;

import android.content.Context;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Ends a deferred playlist save that suspended: a finished save clears the pending login and
 * refreshes IPTV; a failed one only clears the in-flight flag, so the next activation retries.
 */
final class PanelLoginActivity$PendingSaveContinuation implements Continuation<Object> {
    private final Context context;

    PanelLoginActivity$PendingSaveContinuation(Context context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        if (result instanceof Result.Failure) {
            PanelLoginActivity.pendingSaveFailed();
            return;
        }
        PanelLoginActivity.clearPendingPlaylist(context);
        PanelIptvRefresh.start(context, false);
    }
}
