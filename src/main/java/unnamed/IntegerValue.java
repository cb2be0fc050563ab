/*
 * Integer scalar that keeps its number and an optional text, reports type code 3, and widens
 * exactly to long and double.
 */
package unnamed;

public final class IntegerValue extends ScalarValue {
    public final int value;

    public IntegerValue(ValueContext context, int value, String text) {
        super(context, text);
        this.value = value;
    }

    @Override
    public final String asText() {
        // A text given at construction wins; only a null text falls back to the decimal form, so
        // 42 gives "42".
        String str = this.text;
        return str == null ? Integer.toString(this.value) : str;
    }

    @Override
    public final int typeCode() {
        return 3;
    }

    @Override
    public final double asDouble() {
        return this.value;
    }

    @Override
    public final long asLong() {
        return this.value;
    }

    @Override
    public final Object asObject() {
        return Integer.valueOf(this.value);
    }

    @Override
    public final AbstractValue copyWith(ChildValueContext context) {
        return new IntegerValue(context, this.value, this.text);
    }
}
