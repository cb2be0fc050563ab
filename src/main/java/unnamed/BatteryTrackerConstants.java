package unnamed;

public abstract class BatteryTrackerConstants {
    public static final String TAG = WorkLogger.tagWithPrefix("BatteryChrgTracker");
}
