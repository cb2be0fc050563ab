/*
 * Immutable record of a finished continuation, holding a result, a cancel handler, an
 * onCancellation callback, an idempotentResume value and a cancel cause. A masked constructor and
 * the static copy helper each use a bit mask to choose which values go into the new instance.
 * equals, hashCode and toString all work over all five fields, so instances with equal fields
 * compare and hash the same.
 */
package unnamed;

import kotlinx.coroutines.CancelHandler;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function3;

public final class CompletedContinuation {
   public final Object result;
   public final CancelHandler cancelHandler;
   public final Function3 onCancellation;
   /**
    * The masked constructor always stores null here, so only the full constructor or copy gives
    * this field a value.
    */
   public final Object idempotentResume;
   public final Throwable cancelCause;

   public CompletedContinuation(Object result, CancelHandler cancelHandler, Function3 onCancellation, Object idempotentResume, Throwable cancelCause) {
      this.result = result;
      this.cancelHandler = cancelHandler;
      this.onCancellation = onCancellation;
      this.idempotentResume = idempotentResume;
      this.cancelCause = cancelCause;
   }

   // set bits in mask replace the matching argument with null
   public CompletedContinuation(Object result, CancelHandler cancelHandler, Function3 onCancellation, CancellationException cancelCause, int mask) {
      // Only bits 2, 4 and 16 are read. For example, mask 6 nulls the handler and onCancellation
      // and keeps result and cause, while mask 0 keeps all four arguments.
      this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation, null, (mask & 16) != 0 ? null : cancelCause);
   }

   // set bits in mask keep the source's own value instead of the argument
   public static CompletedContinuation copy(CompletedContinuation source, CancelHandler cancelHandler, CancellationException cancelCause, int mask) {
      // The result, onCancellation and idempotentResume always come from source, and only the
      // handler and cause follow the mask. Mask 18 keeps both of source's values, and mask 0 takes
      // both arguments.
      Object result = source.result;
      CancelHandler handler = (mask & 2) != 0 ? source.cancelHandler : cancelHandler;
      Function3 onCancellation = source.onCancellation;
      Object idempotentResume = source.idempotentResume;
      Throwable cause = (mask & 16) != 0 ? source.cancelCause : cancelCause;
      return new CompletedContinuation(result, handler, onCancellation, idempotentResume, cause);
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof CompletedContinuation)) {
         return false;
      } else {
         CompletedContinuation that = (CompletedContinuation)other;
         // Intrinsics.areEqual counts two nulls as equal and otherwise uses equals, so null fields
         // compare without throwing.
         if(!Intrinsics.areEqual(this.result, that.result)) {
            return false;
         } else if(!Intrinsics.areEqual(this.cancelHandler, that.cancelHandler)) {
            return false;
         } else if(!Intrinsics.areEqual(this.onCancellation, that.onCancellation)) {
            return false;
         } else if(!Intrinsics.areEqual(this.idempotentResume, that.idempotentResume)) {
            return false;
         } else if(!Intrinsics.areEqual(this.cancelCause, that.cancelCause)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      Object result = this.result;
      // Each step multiplies the running hash by 31 and adds the next field's hash, with null
      // counted as 0. An instance with all fields null hashes to 0, which agrees with equals.
      int hash = (result == null ? 0 : result.hashCode()) * 31;
      CancelHandler cancelHandler = this.cancelHandler;
      hash = (hash + (cancelHandler == null ? 0 : cancelHandler.hashCode())) * 31;
      Function3 onCancellation = this.onCancellation;
      hash = (hash + (onCancellation == null ? 0 : onCancellation.hashCode())) * 31;
      Object idempotentResume = this.idempotentResume;
      hash = (hash + (idempotentResume == null ? 0 : idempotentResume.hashCode())) * 31;
      Throwable cancelCause = this.cancelCause;
      return hash + (cancelCause != null ? cancelCause.hashCode() : 0);
   }

   @Override
   public final String toString() {
      // The output looks like CompletedContinuation(result=..., cancelHandler=...,
      // onCancellation=..., idempotentResume=..., cancelCause=...), and null fields print as
      // "null".
      StringBuilder builder = new StringBuilder("CompletedContinuation(result=");
      builder.append(this.result);
      builder.append(", cancelHandler=");
      builder.append(this.cancelHandler);
      builder.append(", onCancellation=");
      builder.append(this.onCancellation);
      builder.append(", idempotentResume=");
      builder.append(this.idempotentResume);
      builder.append(", cancelCause=");
      builder.append(this.cancelCause);
      builder.append(')');
      return builder.toString();
   }
}
