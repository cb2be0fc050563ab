/*
 * Message class with six integer fields and fixed defaults, whose dispatch(int) answers numbered
 * requests with a byte 1, schema info, a new instance, a builder, the shared default instance, or
 * a lazily created parser.
 */
package unnamed;

public final class RetryConfig extends ProtoLiteBase implements ProtoMessageOrBuilder {
    private static final RetryConfig DEFAULT_INSTANCE;
    /**
     * volatile lets the double-checked creation below publish a fully built parser to other
     * threads.
     */
    private static volatile MessageParser PARSER;
    private int batchSize_ = 11;
    private int bitField0_;
    private int endDelay_ = 11;
    private int retryCount_ = 13;
    private int startDelay_ = 14;
    private int timeout_ = 60;

    @Override
    public final Object dispatch(int i) {
        switch (i) {
            case 1:
                return (byte) 1;
            case 3:
                Object[] objects = {"", "", "", "", "", ""};
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objects);
            case 4:
                return new RetryConfig();
            case 5:
                return new RetryConfigBuilder(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            case 7:
                MessageParser parser = PARSER;
                if (parser == null) {
                    synchronized (RetryConfig.class) {
                        parser = PARSER;
                        // Rechecked under the class lock so racing threads create only one parser.
                        if (parser == null) {
                            parser = new DefaultInstanceParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                // Any other code, such as 0 or 2, throws NullPointerException.
                throw null;
        }
    }

    static {
        // Built and registered at class initialisation, before any instance can call dispatch.
        RetryConfig retryConfig = new RetryConfig();
        DEFAULT_INSTANCE = retryConfig;
        ProtoLiteBase.registerDefault(RetryConfig.class, retryConfig);
    }
}
