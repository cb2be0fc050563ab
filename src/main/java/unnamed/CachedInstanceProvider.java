/*
 * Resolves one CachedInstance per provider and keeps it, sharing instances across providers
 * through the registry map in CachedInstance.registry, keyed by a string. The first call looks up
 * or creates the entry, stores its instance, and swaps the config field for the shared
 * CachedInstance.resolvedConfig marker; later calls see the marker and return the stored instance.
 * Lifecycle callbacks are registered through ContextCallbacks only by the call that actually
 * inserts a new entry.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import j$.util.concurrent.ConcurrentHashMap;
import j$.util.concurrent.ConcurrentMap$_EL;

public final class CachedInstanceProvider implements InstanceResolver {
    public volatile InstanceConfig cachedInstance;
    public CachedInstance instance;

    @Override
    public final CachedInstance resolve(ContextHolder holder) {
        // Read the volatile field once so the check and the later key lookup use the same config
        // object.
        InstanceConfig config = this.cachedInstance;
        InstanceConfig resolved = CachedInstance.resolvedConfig;
        // Once resolved, the config field holds the shared marker and the stored instance is reused.
        if (config != resolved) {
            InstanceRegistry registry = CachedInstance.registry;

            ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) registry.instances;
            InstanceEntry entry;
            if (Build.VERSION.SDK_INT >= 24) {
                BooleanHolder created = new BooleanHolder();
                created.value = false;
                Context context = holder.context;
                String cacheKey = config.key;
                // The key is computed from the context on first use and written back to config, so
                // the key factory runs once per config.
                if (cacheKey == null) {
                    cacheKey = (String) config.keyFactory.apply(context);
                    config.key = cacheKey;
                }
                // The function sets created.value only when it builds a new entry, which tells
                // this call whether it inserted the entry.
                entry = (InstanceEntry) ConcurrentMap$_EL.computeIfAbsent(concurrentHashMap, cacheKey, new ConnectionFunction(holder, config, created));
                if (created.value) {
                    ContextCallbacks.register(holder.context, new RegistryTask((byte) 16, registry), new ModeCallback((byte) 9));
                }
            } else {
                // Here the instance is built before the map is checked; if another entry already
                // exists under the key, that entry wins and this new instance is not used.
                CachedInstance newInstance = new CachedInstance(holder, config);
                entry = new InstanceEntry(newInstance);
                InstanceEntry previous = (InstanceEntry) concurrentHashMap.putIfAbsent(newInstance.key, entry);
                if (previous == null) {
                    ContextCallbacks.register(holder.context, new RegistryTask((byte) 16, registry), new ModeCallback((byte) 9));
                } else {
                    entry = previous;
                }
            }
            this.instance = entry.instance;
            // The instance is assigned before this volatile write, so a thread that reads the
            // marker also sees the instance.
            this.cachedInstance = resolved;
        }
        return this.instance;
    }
}
