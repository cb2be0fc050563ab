/*
 * Holds one logging tag, built once by WorkManager's Logger.tagWithPrefix.
 */
package unnamed;

import androidx.work.Logger;

public abstract class BatteryTrackerConstants {
    public static final String TAG = Logger.tagWithPrefix("BatteryChrgTracker");
}
