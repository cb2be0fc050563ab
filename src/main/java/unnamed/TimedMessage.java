/*
 * A protobuf-lite message with presence bits, start and end times and a count, whose dispatch
 * method answers numbered requests. One default instance is created and registered in the static
 * initializer, and dispatch hands that same instance out.
 */
package unnamed;

public final class TimedMessage extends ProtoLiteMessage implements ProtoLiteMessageView {
   private static final TimedMessage DEFAULT_INSTANCE;
   private int presenceBits_;
   private long startTime_;
   private long endTime_;
   private int count_;

   @Override
   public final Object dispatch(int method, ProtoLiteMessage other) {
      // Request numbers are shifted down by one. 1 returns the byte 1, 3 returns message info on
      // the default instance, 4 a new message, 5 a builder seeded with the default instance, and 6
      // the default instance. 2 and any other number throw NullPointerException through throw
      // null.
      switch(method - 1) {
         case 0:
            return (byte)1;
         case 1:
         default:
            throw null;
         case 2:
            Object[] fields = new Object[]{"", "", "", ""};
            return new ProtoMessageInfo(DEFAULT_INSTANCE, "", fields);
         case 3:
            return new TimedMessage();
         case 4:
            return new TimedMessageBuilder(DEFAULT_INSTANCE);
         case 5:
            return DEFAULT_INSTANCE;
      }
   }

   static {
      TimedMessage instance = new TimedMessage();
      DEFAULT_INSTANCE = instance;
      // Registration runs once when the class initializes, using the same instance stored in
      // DEFAULT_INSTANCE.
      ProtoLiteMessage.registerDefault(TimedMessage.class, instance);
   }
}
