/*
 * Lite message holding a bit field, an optional nested message and a list of values. One default
 * instance is created and registered at class load, and dispatchMethod returns, per numeric code,
 * a flag, schema info, a fresh instance, a builder, the default instance or the shared parser.
 */
package unnamed;

import java.util.List;

public final class ProtoMessageLite extends ProtoLiteBase implements ProtoMessageOrBuilder {
    private static volatile MessageParser PARSER;
    private static final ProtoMessageLite DEFAULT_INSTANCE;
    private int bitField;
    private NestedMessage subMessage;
    private MessageList values = ArrayMessageList.EMPTY;

    static {
        ProtoMessageLite defaultInstance = new ProtoMessageLite();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoLiteBase.registerDefault(ProtoMessageLite.class, defaultInstance);
    }

    @Override
    public final Object dispatchMethod(int method) {
        // Codes are shifted by one, so code 1 returns the byte 1 and codes 3 to 7 map to the cases
        // below; code 2 or any unknown code reaches throw null, which raises NullPointerException.
        int index = method - 1;
        if (index != 0) {
            if (index != 2) {
                if (index != 3) {
                    if (index != 4) {
                        if (index != 5) {
                            if (index != 6) {
                                throw null;
                            }
                            MessageParser parser = PARSER;
                            // Double-checked locking: the volatile read skips the lock once the
                            // parser is set, and the second read inside the lock stops two threads
                            // from each creating a parser.
                            if (parser == null) {
                                synchronized (ProtoMessageLite.class) {
                                    parser = PARSER;
                                    if (parser == null) {
                                        parser = new DefaultMessageParser(DEFAULT_INSTANCE);
                                        PARSER = parser;
                                    }
                                }
                            }
                            return parser;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new MessageBuilder(DEFAULT_INSTANCE);
                }
                return new ProtoMessageLite();
            }
            return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", RepeatedEntry.class, ""});
        }
        return (byte) 1;
    }

    public final List getValuesList() {
        return this.values;
    }

    public final NestedMessage getSubMessage() {
        NestedMessage message = this.subMessage;
        // An unset nested message reads as NestedMessage's default instead of null.
        return message == null ? NestedMessage.getDefault() : message;
    }
}
