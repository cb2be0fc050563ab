/*
 * Static helpers that start coroutines under a scope and run a suspending block in another
 * context. launchCoroutine and asyncStart merge the scope's context with the given one through
 * ContextCombiner, build a coroutine object and start it with the block; asyncDefault only
 * resolves mask defaults and then delegates to asyncStart. withContextSuspend compares the merged
 * context with the caller's and takes one of three paths: run in place when nothing changed, run
 * undispatched when the interceptor is the same, or dispatch through the new interceptor and then
 * race the coroutine's decision state to return a ready result or report suspension.
 */
package unnamed;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DispatchException;

import sun.misc.Unsafe;

public abstract class CoroutineBuilders {

   /**
    * Only bit 0 of mask is read here, and the start mode is always DEFAULT; for example, mask 1
    * launches with only the scope's context merged in.
    */
   public static JobCoroutine launchCoroutine(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
      CoroutineContext combined = ContextCombiner.newContext(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context);
      JobCoroutine coroutine = new JobCoroutine(combined, true);
      coroutine.start(CoroutineStart.DEFAULT, coroutine, block);
      return coroutine;
   }

   public static final ActiveCoroutine asyncStart(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block) {
      CoroutineContext combined = ContextCombiner.newContext(scope, context);
      ActiveCoroutine coroutine;
      // LAZY gets the variant that is handed the block at construction; every other start mode
      // uses a plain coroutine created active.
      if (start == CoroutineStart.LAZY) {
         coroutine = new LazyCoroutine(combined, block);
      } else {
         coroutine = new ActiveCoroutine(combined, true);
      }

      coroutine.start(start, coroutine, block);
      return coroutine;
   }

   // Bit 0 of mask selects the empty context, bit 1 the default start.
   public static ActiveCoroutine asyncDefault(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask) {
      return asyncStart(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
            (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
   }

   public static final Object withContextSuspend(CoroutineContext context, Function2 block, CoroutineContinuation continuation) {
      try {
         CoroutineContext oldContext = continuation.getContext();
         CoroutineContext newContext;
         // The fold through FoldOperation decides the merge: false means a plain plus of the two
         // contexts is enough, true sends both through ContextCombiner.foldContexts.
         if (!(Boolean) context.fold(Boolean.FALSE, new FoldOperation((byte)5))) {
            newContext = oldContext.plus(context);
         } else {
            newContext = ContextCombiner.foldContexts(oldContext, context, false);
         }

         ContextChecker.ensureActive(newContext);
         // An identical context object means no switch is needed, so the block runs straight away
         // inside a scoped coroutine on the caller's continuation.
         if (newContext == oldContext) {
            ScopedCoroutine scoped = new ScopedCoroutine(newContext, continuation);
            return CancellableRunner.runUndispatched(scoped, true, scoped, block);
         }

         ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
         // Same interceptor but other elements changed means no dispatch is needed. Thread-context
         // elements are updated for the block and restored in the finally, even when the block
         // throws.
         if (Equality.areEqual(newContext.get(interceptorKey), oldContext.get(interceptorKey))) {
            ContextSwitchCoroutine switched = new ContextSwitchCoroutine(newContext, continuation);
            CoroutineContext switchedContext = switched.context;
            Object previous = ThreadContextHelper.update(switchedContext, null);
            try {
               return CancellableRunner.runUndispatched(switched, true, switched, block);
            } finally {
               ThreadContextHelper.restore(switchedContext, previous);
            }
         }

         // A different interceptor means the block is wrapped as a fresh continuation,
         // intercepted, and resumed with Unit through the new dispatcher.
         ContinuationCoroutine coroutine = new ContinuationCoroutine(newContext, continuation);
         try {
            CoroutineStarter.resumeCancellable(
                  CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createUnintercepted(coroutine, coroutine, block)),
                  UnitValue.INSTANCE);
         } catch (Throwable thrown) {
            // A DispatchException is unwrapped to its stored cause, the coroutine is completed
            // with that cause, and the same cause is rethrown to the caller.
            Throwable error = thrown;
            if (error instanceof DispatchException) {
               error = ((DispatchException)error).i;
            }

            coroutine.resumeWith(new CompletedExceptional(error));
            throw error;
         }

         // Decision state: 0 = undecided, 1 = suspended, 2 = result available.
         Unsafe unsafe;
         long offset;
         // If the state is still 0, the CAS sets it to 1 and the suspended marker is returned; the
         // loop retries when the CAS loses to a concurrent change. If the block already finished
         // (state 2), its value is unboxed and returned, or its failure is thrown at once.
         do {
            unsafe = UnsafeAccess.UNSAFE;
            offset = ContinuationCoroutine.STATE_OFFSET;
            int decision = unsafe.getIntVolatile(coroutine, offset);
            if (decision != 0) {
               if (decision == 2) {
                  Object state = StateUnboxer.unbox(coroutine.state());
                  if (state instanceof FailureResult) {
                     throw ((FailureResult)state).exception;
                  }

                  return state;
               }

               CoroutineErrors.throwIllegalState("Already suspended");
               return null;
            }
         } while (!unsafe.compareAndSwapInt(coroutine, offset, 0, 1));

         return CoroutineSuspendedMarker.COROUTINE_SUSPENDED;
      } catch (Throwable thrown) {
         // Any throwable from the three paths leaves unchanged through rethrow, without being
         // wrapped.
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
