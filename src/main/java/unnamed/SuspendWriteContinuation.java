/*
 * Continuation state for SuspendWriter's suspending write. It keeps the resumed result, a label
 * and two file streams across suspension. On resume it re-enters owner.write with itself.
 */
package unnamed;

import java.io.FileOutputStream;

public final class SuspendWriteContinuation extends BaseContinuation {
    public Object result;
    public int label;

    public final SuspendWriter owner;
    public FileOutputStream primaryStream;
    public FileOutputStream backupStream;

    public SuspendWriteContinuation(SuspendWriter owner, BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of label is set before write is re-entered, and its lower bits stay
        // unchanged. On resume, null is passed as write's first argument.
        label |= Integer.MIN_VALUE;
        return owner.write(null, this);
    }
}
