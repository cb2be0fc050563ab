/*
 * Runnable whose kind decides how a ListenableFuture's outcome from FutureResults.getDone is
 * handled. Kind 0 reposts an ExecutionException to the main-thread handler as a PostedTask of kind
 * 2, and any other kind logs every Exception as a warning about flag update registration. A
 * successful result is discarded in both cases.
 */
package unnamed;

import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

public final class FutureCallbackRunnable implements Runnable
{
    public final byte kind;
    public final ListenableFuture future;
    
    public FutureCallbackRunnable(final ListenableFuture future, final byte kind) {
        this.kind = kind;
        this.future = future;
    }
    
    @Override
    public final void run() {
        switch (kind) {
            default: {
                try {
                    FutureResults.getDone(future);
                }
                catch (final Exception ex) {
                    Log.w("PhFlagUpdateRegistry", "Failed to register flag update listener which may lead to stale flags.", ex);
                }
                return;
            }
            case 0: {
                try {
                    // Exceptions other than ExecutionException are not caught here and propagate
                    // out of run.
                    FutureResults.getDone(future);
                }
                catch (final ExecutionException ex2) {
                    MainThreadHandlers.mainHandler().post(new PostedTask((byte)2, ex2));
                }
                return;
            }
        }
    }
}
