package com.zenvaria.tv;

import android.util.Log;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Finishes a login whose playlist save suspended: once the save is done the IPTV refresh starts
 * and the main screen opens; a failed save is shown on the form.
 */
final class PanelLoginActivity$SaveContinuation implements Continuation<Object> {
    private final PanelLoginActivity activity;

    PanelLoginActivity$SaveContinuation(PanelLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    // Resumed on whatever thread the save finished on, so the screen work is posted to the main
    // thread.
    @Override
    public void resumeWith(Object result) {
        final Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    PanelIptvRefresh.start(activity, true);
                    return;
                }
                Log.w("PanelLogin", "Saving the panel playlist failed", error);
                activity.status.setText("Could not save the playlist: " + error.getMessage());
                activity.button.setEnabled(true);
            }
        });
    }
}
