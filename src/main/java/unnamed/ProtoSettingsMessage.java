/*
 * Protobuf-lite style message with a bit field, a boolean flag, a label string and a list. The
 * static block builds the shared default instance and registers it with ProtoLiteBase under this
 * class.
 */
package unnamed;

public final class ProtoSettingsMessage extends ProtoLiteBase implements ProtoMessageOrBuilder {
    
    private static final ProtoSettingsMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ProtoSettingsMessage();
        ProtoLiteBase.registerDefaultInstance(ProtoSettingsMessage.class, DEFAULT_INSTANCE);
    }
    
    private int bitField0;

    private boolean flag;

    private String label = "";

    private ProtoList items = ProtoLists.EMPTY_LIST;

    public final String getLabel() {
        return label;
    }

    @Override
    public final Object dynamicMethod(int operation) {
        // Dispatches on operation minus one. Operation 1 returns byte 1, 3 the message schema
        // info, 4 a new instance, 5 a ProtoMessageFactory, 6 the default instance and 7 the
        // parser. Any other value, including 2, throws NullPointerException.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(
                        DEFAULT_INSTANCE,
                        "",
                        new Object[]{
                                "",
                                "",
                                "",
                                FieldType.class,
                                ""
                        });
            case 3:
                return new ProtoSettingsMessage();
            case 4:
                return new ProtoMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking on the volatile PARSER means that concurrent callers
                // create and share at most one DefaultInstanceParser.
                ProtoParser parser = PARSER;
                if (parser == null) {
                    synchronized (ProtoSettingsMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                break;
        }
        throw null;
    }
    
    private volatile static ProtoParser PARSER;
}
