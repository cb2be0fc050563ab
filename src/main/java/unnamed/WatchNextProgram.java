/*
 * Program record for the watch-next list. Its content values drop the two watch-next keys below
 * API 26, and equality and text form come from the inherited values.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Build;

public final class WatchNextProgram extends ProgramBase {
    public final ContentValues contentValuesForApi() {
        ContentValues contentValuesToContentValues = super.toContentValues();
        // On API levels below 26, watch_next_type and last_engagement_time_utc_millis are removed
        // from the returned values.
        if (Build.VERSION.SDK_INT < 26) {
            contentValuesToContentValues.remove("watch_next_type");
            contentValuesToContentValues.remove("last_engagement_time_utc_millis");
        }
        return contentValuesToContentValues;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof WatchNextProgram)) {
            return false;
        }
        return this.values.equals(((WatchNextProgram) obj).values);
    }

    @Override
    public final String toString() {
        return "WatchNextProgram{" + this.values.toString() + "}";
    }

    static {
        // Builds the column list from the base columns followed by the two watch-next columns.
        String[][] strArr = new String[1][];
        String[] strArr2 = new String[2];
        strArr2[0] = "watch_next_type";
        strArr2[1] = "last_engagement_time_utc_millis";
        strArr[0] = strArr2;
        String[] columns = (String[]) ArrayHelpers.concat(ProgramBase.columns, strArr);
    }
}
