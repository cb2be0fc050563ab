/*
 * Holds the suspended state of lockWithRetry: a step label, the last result, an open output stream
 * and a position. When resumed, it stores the incoming result and calls lockWithRetry again with
 * itself.
 */
package unnamed;

import java.io.FileOutputStream;

public final class SuspendingWriteContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProfileInstallerHelper owner;
    public FileOutputStream stream;
    public long position;

    public SuspendingWriteContinuation(ProfileInstallerHelper profileInstallerHelper, Continuation continuation) {
        super(continuation);
        this.owner = profileInstallerHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.lockWithRetry(null, this);
    }
}
