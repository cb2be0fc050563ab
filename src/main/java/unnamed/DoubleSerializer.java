/*
 * Singleton serializer for doubles. It decodes with decodeDouble, encodes with encodeDouble and
 * reports a primitive descriptor named kotlin.Double.
 */
package unnamed;

public final class DoubleSerializer implements ValueSerializer {
    public static final DoubleSerializer INSTANCE = new DoubleSerializer();
    public static final PrimitiveTypeDescriptor descriptor = new PrimitiveTypeDescriptor("kotlin.Double", PrimitiveKinds.DOUBLE);

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        return decoder.decodeDouble();
    }

    @Override
    public final SerializerDescriptorLike getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object obj) {
        // Accepts any Number, so an Integer 3 is written as 3.0.
        encoder.encodeDouble(((Number) obj).doubleValue());
    }
}
