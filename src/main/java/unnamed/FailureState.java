/*
 * Call state wrapping the Throwable that caused a failure; toString shows its message, or "null"
 * when the Throwable has none.
 */
package unnamed;

public final class FailureState extends CallState {
    public final Throwable throwable;

    public FailureState(Throwable throwable) {
        super(0);
        this.throwable = throwable;
    }

    @Override
    public final String toString() {
        return "FAILURE (" + this.throwable.getMessage() + ")";
    }
}
