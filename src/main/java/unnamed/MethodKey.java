/*
 * Hash key that pairs a reflected Method with a modifier byte and makes the method accessible on
 * construction. Equality compares only the method name and the byte, so overloads sharing a name
 * and byte count as the same key.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodKey {
    public final Method method;
    public final byte modifiers;

    public MethodKey(Method method, int i) {
        // The int argument keeps only its low 8 bits.
        this.modifiers = (byte) i;
        this.method = method;
        method.setAccessible(true);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MethodKey) {
                MethodKey methodKey = (MethodKey) obj;
                return this.modifiers == methodKey.modifiers && this.method.getName().equals(methodKey.method.getName());
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.method.getName().hashCode() + (this.modifiers * 31);
    }
}
