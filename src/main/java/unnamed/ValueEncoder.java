/*
 * Typed encoder whose encode takes two objects and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ValueEncoder<T> extends TypedEncoder<T, EncoderContext> {
    void encode(Object obj, Object obj2) throws IOException;
}
