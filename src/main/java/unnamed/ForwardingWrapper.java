/*
 * Wraps a ProtoLiteBase by handing it to BaseRequest, adding no behavior.
 */
package unnamed;

public final class ForwardingWrapper extends BaseRequest
    implements ProtoMessageOrBuilder {
  public ForwardingWrapper(ProtoLiteBase protoLiteBase) {
    super(protoLiteBase);
  }
}
