/*
 * A parcelable value holding an expiry time and three byte blocks, each copied from a caller's
 * array when constructed. equals and hashCode cover all four fields in the same order.
 * writeToParcel writes them as numbered fields 1 to 4 between one header that is opened first and
 * closed last.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class CredentialParcel extends SafeParcelBase {
   public static final Parcelable.Creator<CredentialParcel> CREATOR = new IndexedCreator((byte)26);
   public final long expiry;
   public final ByteBlock first;
   public final ByteBlock second;
   public final ByteBlock third;

   /**
    * Each array goes through checkNotNull before its length is read. It is then copied into a
    * ByteBlock of exactly that length.
    */
   public CredentialParcel(long expiry, byte[] firstBytes, byte[] secondBytes, byte[] thirdBytes) {
      CommonUtils.checkNotNull(firstBytes);
      ByteBlock firstBlock = ByteBlock.copyFrom(firstBytes.length, firstBytes);
      CommonUtils.checkNotNull(secondBytes);
      ByteBlock secondBlock = ByteBlock.copyFrom(secondBytes.length, secondBytes);
      CommonUtils.checkNotNull(thirdBytes);
      ByteBlock thirdBlock = ByteBlock.copyFrom(thirdBytes.length, thirdBytes);
      this.expiry = expiry;
      this.first = firstBlock;
      this.second = secondBlock;
      this.third = thirdBlock;
   }

   @Override
   public final boolean equals(Object o) {
      if (o instanceof CredentialParcel) {
         CredentialParcel other = (CredentialParcel)o;
         if (this.expiry == other.expiry && ObjectUtils.equal(this.first, other.first) && ObjectUtils.equal(this.second, other.second) && ObjectUtils.equal(this.third, other.third)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      long expiry = this.expiry;
      // The long is boxed into the array so Arrays.hashCode mixes all four fields in the order
      // equals compares them.
      return Arrays.hashCode(new Object[]{expiry, this.first, this.second, this.third});
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // The value returned here is passed to finishObjectHeader at the end. Every field written
      // between the two calls belongs to this object.
      int header = ParcelWriter.beginObjectHeader(20293, parcel);
      // Field 1 gets an explicit header of size 8, matching the eight bytes writeLong writes next.
      ParcelWriter.writeHeader(parcel, 1, 8);
      parcel.writeLong(this.expiry);
      byte[] bytes = this.first.toByteArray();
      // The byte blocks go out as fields 2, 3 and 4, each turned back into an array first. The
      // same false flag is passed for each.
      ParcelWriter.writeByteArray(parcel, 2, bytes, false);
      bytes = this.second.toByteArray();
      ParcelWriter.writeByteArray(parcel, 3, bytes, false);
      bytes = this.third.toByteArray();
      ParcelWriter.writeByteArray(parcel, 4, bytes, false);
      ParcelWriter.finishObjectHeader(header, parcel);
   }
}
