/*
 * Suspend-style two-argument lambda that tests an integer count: kind 0 answers whether the count
 * equals zero, and any other kind answers whether it is positive. invoke does not use this
 * instance directly; it calls create to build a fresh copy bound to the given continuation and
 * holding the count, then runs invokeSuspend on that copy with Unit.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class CountPredicateLambda extends ContinuationImpl2 implements Function2 {
    public int count;
    /**
     * Selects the predicate; create keeps it on the copy by passing 0 in case 0 and 1 otherwise.
     */
    public final byte kind;


    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0: {
                CountPredicateLambda lambda = new CountPredicateLambda(2, continuation, (byte) 0);
                // The argument is stored on the new copy, not on this instance, so a shared lambda
                // holds no per-call count.
                lambda.count = ((Number) obj).intValue();
                return lambda;
            }
            default: {
                CountPredicateLambda lambda = new CountPredicateLambda(2, continuation, (byte) 1);
                lambda.count = ((Number) obj).intValue();
                return lambda;
            }
        }
    }

    @Override
    public final Object invoke(Object value, Object obj2) {
        Object ret = Unit.INSTANCE;
        switch (this.kind) {
            case 0: return ((CountPredicateLambda)create(Integer.valueOf(((Number)value).intValue()), (Continuation) obj2)).invokeSuspend(ret);
            default: return ((CountPredicateLambda)create(Integer.valueOf(((Number)value).intValue()), (Continuation) obj2)).invokeSuspend(ret);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                // A failure carried in the resumed value is rethrown before the count is tested.
                ModeBase.throwOnFailure(obj);
                return this.count == 0;
            default:
                ModeBase.throwOnFailure(obj);
                // Example: count 3 gives true here and false under kind 0; count 0 gives the
                // reverse; a negative count gives false for both.
                return this.count > 0;
        }
    }

    public CountPredicateLambda(int i, Continuation continuation, byte b) {
        // The first argument goes to the base unchanged; create always passes 2.
        super(i, continuation);
        this.kind = b;
    }
}
