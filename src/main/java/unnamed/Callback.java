/*
 * Declares a completion hook whose type parameter D is not used by its single method.
 */
package unnamed;

public interface Callback<D> {
    void onComplete();
}
