/*
 * Singleton coroutine-context key that declares no members of its own.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineKey implements CoroutineContext.Key {
   public static final CoroutineKey INSTANCE = new CoroutineKey();
}
