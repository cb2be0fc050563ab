/*
 * Continuation frame for a suspended RemoteSuspendState.execute call. On resume it stores the
 * result, marks the label and re-enters execute with itself as the frame.
 */
package unnamed;

public final class SuspendStateMachine extends ContinuationBase {
   public StateHolder holder;
   public StateMachine machine;
   public Object result;
   // The sign bit marks a resumed call.
   public int label;

   public SuspendStateMachine(CoroutineContinuation continuation) {
      super(continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return RemoteSuspendState.execute(null, null, this);
   }
}
