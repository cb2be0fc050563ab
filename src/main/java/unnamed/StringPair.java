/*
 * Plain holder of two strings set at construction, plus a shared static Duration constant.
 */
package unnamed;

public final class StringPair {
    public static final Duration DEFAULT_KEY = new Duration((byte) 28);
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
