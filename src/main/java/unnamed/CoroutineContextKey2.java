/*
 * Empty marker type used as a key into a Kotlin CoroutineContext.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineContextKey2 implements CoroutineContext.Key {
}
