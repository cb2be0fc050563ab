/*
 * Lists three delivery guarantees, each with a number from 0 to 2 that getNumber returns.
 */
package unnamed;

public enum QualityOfService implements NumberedEnum {
    AT_MOST_ONCE(0),
    EXACTLY_ONCE(1),
    AT_LEAST_ONCE(2);

    /**
     * Stored narrowed to a byte and widened back to int by getNumber.
     */
    public final byte value;

    private QualityOfService(int value) {
        this.value = (byte)value;
    }

    @Override
    public final int getNumber() {
        return this.value;
    }
}
