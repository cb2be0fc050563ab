/*
 * Serializes short arrays held in ShortArrayValue. writeContent encodes them element by element,
 * and for decoding, toBuilder turns a value into a ShortArrayBuilder that readElement appends to.
 */
package unnamed;

public final class ShortArrayAdapter extends PrimitiveArrayAdapter {
    public static final ShortArrayAdapter INSTANCE = new ShortArrayAdapter(ShortElementSerializer.instance);

    public ShortArrayAdapter(ElementSerializer primitiveSerializer) {
        super(primitiveSerializer);
    }

    @Override
    public final int collectionSize(Object obj) {
        return ((ShortArrayValue) obj).storage.length;
    }

    @Override
    public final void readElement(ElementDecoder decoder, int index, Object obj) {
        ShortArrayBuilder builder = (ShortArrayBuilder) obj;
        short n = decoder.inlineDecoder(this.descriptor, index).decodeShort();
        // Capacity is ensured before the write so buffer[position] is in range, and then the
        // position advances; storing at index 3 leaves position at 4.
        ArrayBuilders.ensureDefaultCapacity(builder);
        int i = builder.position;
        builder.position = i + 1;
        builder.buffer[i] = n;
    }

    @Override
    public final Object toBuilder(Object obj) {
        short[] toBuilder = ((ShortArrayValue) obj).storage;
        ShortArrayBuilder builder = new ShortArrayBuilder();
        // The builder takes the value's own array and sets position to its length, so new elements
        // go after the existing ones.
        builder.buffer = toBuilder;
        builder.position = toBuilder.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final Object empty() {
        short[] values = new short[0];
        return new ShortArrayValue(values);
    }

    @Override
    public final void writeContent(ElementEncoder encoder, Object obj, int size) {
        short[] content = ((ShortArrayValue) obj).storage;
        // Writes only the first size elements, each at its own index.
        for (int index = 0; index < size; index++) {
            encoder.inlineEncoder(this.descriptor, index).encodeShort(content[index]);
        }
    }
}
