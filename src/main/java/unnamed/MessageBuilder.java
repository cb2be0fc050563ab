/*
 * Holds mutable index, time, value and flags fields. It also provides a static helper that joins a
 * prefix, two numbers and a suffix into one string.
 */
package unnamed;

public final class MessageBuilder {
   public int index;
   public long time;
   public Object value;
   public int flags;

   public MessageBuilder(MessageSource source) {
      // The source is used only through getClass(), so a null source throws NullPointerException.
      source.getClass();
   }

   /**
    * The output reads prefix, middle, suffix, last; for example (7, 42, 5, "id=", ", n=") gives
    * "id=42, n=7". The capacity is only an initial size: 2 + 5 + 1 = 8 here.
    */
   public static String buildMessage(int last, int middle, byte first, String prefix, String suffix) {
      int capacity = String.valueOf(middle).length() + first + String.valueOf(last).length();
      StringBuilder builder = new StringBuilder(capacity);
      builder.append(prefix);
      builder.append(middle);
      builder.append(suffix);
      builder.append(last);
      return builder.toString();
   }
}
