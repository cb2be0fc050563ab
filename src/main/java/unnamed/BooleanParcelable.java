/*
 * Wraps one boolean as a Parcelable whose equality and hash depend only on that value. It is
 * written to a Parcel as a single int between a header that ParcelWriter opens and then closes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable extends ParcelBase {
    public static final Parcelable.Creator<BooleanParcelable> CREATOR = new ParcelCreatorFactory((byte) 15);
    public final boolean value;

    public BooleanParcelable(final boolean value) {
        this.value = value;
    }

    @Override
    public final boolean equals(final Object o) {
        return o instanceof BooleanParcelable && this.value == ((BooleanParcelable) o).value;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] { Boolean.valueOf(this.value) });
    }

    @Override
    public final void writeToParcel(final Parcel parcel, int n) {
        // beginHeader returns a position that finishHeader needs, so the field header and the int
        // must be written between these two calls.
        final int headerPosition = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        if (this.value) {
            n = 1;
        }
        else {
            n = 0;
        }
        parcel.writeInt(n);
        ParcelWriter.finishHeader(headerPosition, parcel);
    }
}
