/*
 * Calls a reflected Method through ReflectiveCaller, and the mode byte decides whether the leading
 * argument is the receiver, a value that is checked and then dropped, or an ordinary parameter.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BoundMethodCaller extends ReflectiveCaller {
    public final byte mode;

    public BoundMethodCaller(Method method) {
        // Uses mode 1; the two-argument constructor takes its mode from the caller.
        super(method, true, 4);
        mode = 1;
    }

    public BoundMethodCaller(Method method, byte mode) {
        super(method, false, 6);
        this.mode = mode;
    }

    // Mode 0 passes the first argument as the receiver; mode 1 checks it and calls without a receiver.
    @Override
    public final Object call(Object[] args) throws IllegalAccessException, InvocationTargetException {
        switch (mode) {
            case 0:
                CallerChecks.checkArguments(this, args);
                // A single argument gives an empty parameter array; for example, [r, a, b] calls
                // on r with [a, b].
                return callMethod(args[0], args.length <= 1 ? new Object[0] : ArrayOps.copyOfRange(args, 1, args.length));
            case 1:
                CallerChecks.checkArguments(this, args);
                Object receiver = ArrayOps.first(args);
                checkReceiver(receiver);
                return callMethod(null, args.length <= 1 ? new Object[0] : ArrayOps.copyOfRange(args, 1, args.length));
            default:
                // Any mode other than 0 or 1 passes every argument as a parameter, with no
                // receiver.
                CallerChecks.checkArguments(this, args);
                return callMethod(null, args);
        }
    }
}
