/*
 * Receives the remote display ended notification and logs it. It then forwards the notification to
 * an optional inner callback and tells the owner's Cast session callbacks, wrapping the code in a
 * Status.
 */
package unnamed;

import com.google.android.gms.cast.CastRemoteDisplay;
import com.google.android.gms.common.api.Status;

import j$.util.Objects;

public final class RemoteDisplayCallbackAdapter extends xf8 {
    public final ke8 callback;
    public final ff8 owner;

    public RemoteDisplayCallbackAdapter(ff8 remoteDisplayHost, ke8 remoteDisplayEndedCallback) {
        this.callback = remoteDisplayEndedCallback;
        // The owner must be non-null, or construction throws before the field is set.
        Objects.requireNonNull(remoteDisplayHost);
        this.owner = remoteDisplayHost;
    }

    @Override
    public final void p(int i, lg remoteDisplayStatus) {
        ff8.d.d("onRemoteDisplayEnded");
        ke8 remoteDisplayEndedCallback = this.callback;
        if (remoteDisplayEndedCallback != null) {
            remoteDisplayEndedCallback.p(i, remoteDisplayStatus);
        }
        // The inner callback and the owner's session callbacks are each skipped when null. The
        // Status carries only the numeric code.
        CastRemoteDisplay.CastRemoteDisplaySessionCallbacks castRemoteDisplaySessionCallbacks = this.owner.a;
        if (castRemoteDisplaySessionCallbacks != null) {
            castRemoteDisplaySessionCallbacks.onRemoteDisplayEnded(new Status(i, null, null, null));
        }
    }
}
