/*
 * Request builder over a ProtoLiteBase that adds nothing to BaseRequest.
 */
package unnamed;

public final class DefaultActionHandler extends BaseRequest implements ProtoMessageOrBuilder {
   public DefaultActionHandler(ProtoLiteBase pool) {
      super(pool);
   }
}
