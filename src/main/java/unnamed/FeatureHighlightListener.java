/*
 * Forwards two callback methods to the held listener for one Activity. When the owning
 * HighlightController is enabled, each method first passes the activity to zzbd.zza and then hands
 * the listener a new HighlightCallback, tagged 1 from zza through zze and 0 from zzb through zzd.
 * While the controller is disabled, both methods do nothing.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.cast.framework.internal.featurehighlight.zzg;
import com.google.android.gms.cast.framework.internal.featurehighlight.zzh;
import com.google.android.gms.cast.framework.zzbd;

public final class FeatureHighlightListener implements zzg {
    public final Activity activity;
    public final zzh listener;

    public final HighlightController owner;

    public FeatureHighlightListener(HighlightController owner, Activity activity, zzh listener) {
        this.activity = activity;
        this.listener = listener;
        this.owner = owner;
    }

    @Override
    public final void zza() {
        // enabled is read on every call, so toggling it on the controller affects later callbacks
        // without rebuilding this listener.
        if (this.owner.enabled) {
            Activity activity = this.activity;
            zzbd.zza(activity);
            byte b = 1;
            HighlightCallback callback = new HighlightCallback(this, activity, (byte) b);
            this.listener.zze(callback);
        }
    }

    @Override
    public final void zzb() {
        if (this.owner.enabled) {
            Activity activity = this.activity;
            zzbd.zza(activity);
            byte b = 0;
            HighlightCallback callback = new HighlightCallback(this, activity, (byte) b);
            this.listener.zzd(callback);
        }
    }
}
