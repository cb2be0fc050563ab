/*
 * Completion callback for one of several awaited values that share one state and one continuation.
 * A failure resumes the continuation with that error and disposes the whole group. Each success
 * decrements a shared pending count, and the handler whose decrement reaches zero gathers every
 * completed value in array order and resumes the continuation with that list.
 */
package unnamed;

import java.util.ArrayList;

public final class AwaitAllHandler extends CompletionHandlerNode {
   // Offset of the disposer field, used for volatile access through Unsafe.
   public static final long disposerOffset;
   private volatile Object _disposer$volatile;
   public final AwaitAllState state;
   public final SuspendedContinuation continuation;
   public ResourceHandle handle;

   static {
      try {
         disposerOffset = UnsafeHolder.UNSAFE.objectFieldOffset(AwaitAllHandler.class.getDeclaredField("_disposer$volatile"));
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @Override
   public final void onCompletion(Throwable cause) {
      SuspendedContinuation continuation = this.continuation;
      // A non-null cause means failure; tryResume returns null when the continuation was already
      // resumed, so only the first failure completes it and disposes the group.
      if (cause != null) {

         ResumeToken token = continuation.tryResume(new FailedResult(cause, false), null);
         if (token != null) {
            continuation.completeResume(token);
            DisposerGroup disposer = (DisposerGroup) UnsafeHolder.UNSAFE.getObjectVolatile(this, disposerOffset);
            if (disposer != null) {
               disposer.disposeAll();
            }
         }

      } else if (AwaitAllState.PENDING_COUNT.decrementAndGet(this.state) == 0) {
         DeferredValue[] awaits = this.state.deferreds;
         ArrayList result = new ArrayList(awaits.length);
         int index = 0;
         DeferredValue[] array = awaits;
         int length = awaits.length;

         // The outer loop body runs once: after the for loop collects all values it resumes and
         // returns.
         while(true) {
            for(; index < length; ++index) {
               DeferredValue deferred = array[index];
               Object item = deferred.getCompleted();
               result.add(item);

            }
            continuation.resumeWith(result);
            return;
         }
      }
   }

   @Override
   public final boolean allowsCancellation() {
      return false;
   }

   public AwaitAllHandler(AwaitAllState state, SuspendedContinuation continuation) {
      this.state = state;
      this.continuation = continuation;
   }

   // Rethrows any throwable without wrapping it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
