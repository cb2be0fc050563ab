/*
 * Final BaseRequest subclass marked as ProtoMessageOrBuilder, passing its ProtoLiteBase straight
 * up.
 */
package unnamed;

public final class BaseWrapper extends BaseRequest implements ProtoMessageOrBuilder {
    public BaseWrapper(ProtoLiteBase proto3SchemaLiteBase) {
        super(proto3SchemaLiteBase);
    }
}
