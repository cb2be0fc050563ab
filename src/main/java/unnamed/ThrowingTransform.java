/*
 * Generic interface typed by input, result and thrown exception, with no methods.
 */
package unnamed;

public interface ThrowingTransform<TInput, TResult, TException extends Throwable> {
}
