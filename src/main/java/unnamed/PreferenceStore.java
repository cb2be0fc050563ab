/*
 * Opens a named key-value store for a context through StoreDelegates when constructed. A reflected
 * property describing the dataStore getter is built once per class and is passed to the delegate's
 * getValue along with the context. Two PreferenceStoreAction callbacks bound to this instance,
 * with kinds 0 and 1, go to the delegate factory.
 */
package unnamed;

import android.content.Context;

public final class PreferenceStore
{
    public static final ReflectedProperty[] delegates;
    public final KeyValueStore dataStore;
    public final ThreadLocal recursionLock;
    public final String storeName;
    
    static {
        final PropertyReferenceHolder reference = new PropertyReferenceHolder(CallableRef.NO_RECEIVER, PreferenceStore.class, "dataStore",
                "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        delegates = new ReflectedProperty[]{ReflectionSupport.factory.property(reference)};
    }
    
    public PreferenceStore(final Context context, final String storeName) {
        this.storeName = storeName;
        this.recursionLock = new ThreadLocal<>();
        this.dataStore = (KeyValueStore)StoreDelegates.create(storeName, new TypedDelegate((byte)26, new PreferenceStoreAction(this, (byte)0)), new PreferenceStoreAction(this, (byte)1), 8).getValue(context, PreferenceStore.delegates[0]);
    }
}
