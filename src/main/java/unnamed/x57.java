/*
 * Keeps a growable byte buffer whose first b bytes are the contents, and hands those bytes out as
 * a new UByteArray copy.
 */
package unnamed;

import java.util.Arrays;

import kotlin.UByteArray;

public final class x57 extends k35 {
    public byte[] a;
    public int b;

    @Override
    public final int d() {
        return this.b;
    }

    @Override
    public final void b(int newSize) {
        byte[] dataLocal = this.a;
        if (dataLocal.length >= newSize) {
            return;
        }
        // Grows to twice the old length when that is enough, and otherwise to exactly newSize.
        // With length 8, a request for 10 gives 16 and a request for 20 gives 20.
        int newCapacity = dataLocal.length << 1;
        if (newCapacity >= newSize) {
            newSize = newCapacity;
        }
        Object copyOf = Arrays.copyOf(dataLocal, newSize);
        this.a = (byte[]) copyOf;
    }

    @Override
    public final Object a() {
        byte[] copyOf = Arrays.copyOf(this.a, this.b);
        return new UByteArray(copyOf);
    }
}
