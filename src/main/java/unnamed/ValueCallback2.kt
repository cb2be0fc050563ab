/*
 * Receives a result as a CallbackValue, which may be null, through onResult.
 */
package unnamed

public interface ValueCallback2 {
	fun onResult(value: CallbackValue?)
}
