/*
 * Mutable holder of an owner, a weakly held referent and a map.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class WeakCacheEntry {
    public CacheOwner owner;
    public WeakReference ref;
    public HashMap values;
}
