/*
 * Carries two flags and an int through an Android Parcel. writeToParcel stores them as numbered
 * fields, placed between an object header that it begins first and finishes last, and reading is
 * left to the shared creator built with kind 29.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class StateParcelable extends ParcelBase {
    public static final Parcelable.Creator<StateParcelable> CREATOR = new ParcelCreators((byte) 29);
    public final boolean primaryFlag;
    public final boolean secondaryFlag;
    public final int value;

    public StateParcelable(boolean primaryFlag, boolean secondaryFlag, int value) {
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Writes fields 2 to 4 between an object header and its closing size.
        int headerPosition = CommonUtils.beginObjectHeader(20293, parcel);
        boolean z = this.primaryFlag;
        // Each field is preceded by a header giving its field number and 4, the width of the int
        // that follows; booleans are stored as 1 or 0.
        CommonUtils.writeHeader(parcel, 2, 4);
        parcel.writeInt(z ? 1 : 0);
        boolean z2 = this.secondaryFlag;
        CommonUtils.writeHeader(parcel, 3, 4);
        parcel.writeInt(z2 ? 1 : 0);
        int i2 = this.value;
        CommonUtils.writeHeader(parcel, 4, 4);
        parcel.writeInt(i2);
        CommonUtils.finishObjectHeader(headerPosition, parcel);
    }
}
