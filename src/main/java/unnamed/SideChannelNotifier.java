/*
 * Posts notifications either directly through NotificationManager or, when the extras flag
 * android.support.useSideChannel is set, by queueing a NotificationTask on a side-channel manager
 * shared by every instance.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BaseBundle;

import java.util.HashSet;

public final class SideChannelNotifier {

    public static final Object packagesLock = new Object();
    public static String enabledListeners;
    public static HashSet enabledPackages = new HashSet();

    public static final Object sideChannelLock = new Object();
    /**
     * Created once under sideChannelLock, from the application context rather than the caller's.
     */
    public static SideChannelManager sideChannelManager;

    public final Context context;
    public final NotificationManager notificationManager;

    public SideChannelNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
    }

    public final void notifyCompat(int i, Notification notification) {
        BaseBundle bundle = notification.extras;
        // Missing extras count as the flag being false.
        if (bundle == null || !bundle.getBoolean("android.support.useSideChannel")) {
            NotificationManager notificationManager = this.notificationManager;
            notificationManager.notify(null, i, notification);
            return;
        }
        NotificationTask notificationTask = new NotificationTask(this.context.getPackageName(), i, notification);
        synchronized (sideChannelLock) {
            if (sideChannelManager == null) {
                sideChannelManager = new SideChannelManager(this.context.getApplicationContext());
            }
            // Message code 0 carries the task to the manager's handler; the send happens while the
            // lock is held.
            sideChannelManager.handler.obtainMessage(0, notificationTask).sendToTarget();
        }
        // Any notification already posted directly under this id with no tag is cancelled.
        this.notificationManager.cancel(null, i);
    }
}
