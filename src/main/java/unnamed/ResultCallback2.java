/*
 * Callback taking individual results through onResult and an end signal through onComplete.
 */
package unnamed;

public interface ResultCallback2<L> {
    void onResult(Object obj);

    void onComplete();
}
