/*
 * Suspend frame that stores the resume result and sets the top bit of label. It then re-enters
 * SuspendingCalls.invokeSuspending with itself and reports the suspended marker.
 */
package unnamed;

public final class SuspendResumeState extends SuspendFrame {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        SuspendingCalls.invokeSuspending(null, this);
        return CoroutineSuspendedMarker.COROUTINE_SUSPENDED;
    }

    public SuspendResumeState(final ContinuationRef continuation) {
        super(continuation);
    }
}
