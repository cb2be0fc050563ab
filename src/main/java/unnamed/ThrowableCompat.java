/*
 * Looks up Throwable's public addSuppressed(Throwable) method once, at class load, and stores it
 * in a static field, which is null when no such method is found.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public abstract class ThrowableCompat {
    public static final Method addSuppressedMethod;

    static {
        Method method;
        Method[] methods = Throwable.class.getMethods();
        int length = methods.length;
        int i = 0;
        while (true) {
            // Reset before each bounds check, so running past the last method leaves null rather
            // than the last method seen.
            method = null;
            if (i >= length) {
                break;
            }
            method = methods[i];
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // Methods whose parameter count is not exactly one get null here, which never
                // equals Throwable.class.
                Class<?> cls = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (Intrinsics.areEqual(cls, Throwable.class)) {
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = method;
        // Looks up getSuppressed as well; the result is not kept.
        for (Method m2 : methods) {
            if (Intrinsics.areEqual(m2.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
