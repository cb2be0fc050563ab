/*
 * Immutable holder of a payload, a time in milliseconds and a code; the int code is narrowed to
 * short, so 70000 is stored as 4464.
 */
package unnamed;

public final class CodedTimestamp {

   public final short code;
   public final EntryPayload payload;
   public final long timeMillis;

   public CodedTimestamp(int code, long time, EntryPayload payload) {
      super();
      this.code = (short)code;
      this.payload = payload;
      this.timeMillis = time;
   }
}
