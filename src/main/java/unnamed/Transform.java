/*
 * Generic marker with input and result type parameters but no methods.
 */
package unnamed;

public interface Transform<TInput, TResult> {
}
