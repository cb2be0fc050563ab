/*
 * Request builder whose one operation sets a string value on its wrapped message, calling
 * ensureMutable before the write.
 */
package unnamed;

public final class ActionStringHandler extends BaseRequest implements ProtoMessageOrBuilder {
   public final void sendStringCommand(String value) {
      this.ensureMutable();
      ((ActionMessage)this.message).setValue(value);
   }

   public ActionStringHandler(ProtoLiteBase produce) {
      super(produce);
   }
}
