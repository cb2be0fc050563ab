/*
 * Runs a stored two-argument suspend block against a producer scope. The superclass holds the
 * context, capacity and overflow settings.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public class SuspendBlockFlow extends ib0 {
    public final Function2 block;

    public SuspendBlockFlow(Function2 block, CoroutineContext context, int capacity, int onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.block = block;
    }

    @Override
    public Object f(s45 scope, nu0 continuation) {
        Object res = block.invoke((Object) scope, continuation);
        // The suspension marker is passed through so the caller suspends; any other result is
        // replaced by k77.a.
        return res == wv0.COROUTINE_SUSPENDED ? res : k77.a;
    }

    /**
     * A copy keeps the block but takes the new context and buffering settings.
     */
    @Override
    public ib0 g(CoroutineContext context, int capacity, int out) {
        return new SuspendBlockFlow(this.block, context, capacity, out);
    }

    @Override
    public final String toString() {
        return "block[" + this.block + "] -> " + super.toString();
    }
}
