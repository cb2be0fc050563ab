/*
 * Parcelable wrapper around one string that is compared and hashed by that string. It writes the
 * string to a parcel as field 1 inside a header block and gets its creator from the shared
 * ParcelCreatorFactory.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class TokenParcelable extends ParcelBase {
   public static final Parcelable.Creator<TokenParcelable> CREATOR = new ParcelCreatorFactory((byte)18);
   public final String value;

   public TokenParcelable(String value) {
      // The value is passed through ArgumentChecks.checkNotEmpty before it is stored.
      ArgumentChecks.checkNotEmpty(value);
      this.value = value;
   }

   @Override
   public final boolean equals(Object other) {
      if (!(other instanceof TokenParcelable)) {
         return false;
      } else {
         TokenParcelable that = (TokenParcelable)other;
         return this.value.equals(that.value);
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(new Object[]{this.value});
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // The position returned by beginHeader must reach endHeader after all fields are written;
      // that call closes the block around field 1.
      int header = ParcelWriter.beginHeader(20293, parcel);
      ParcelWriter.writeString(parcel, 1, this.value, false);
      ParcelWriter.endHeader(header, parcel);
   }
}
