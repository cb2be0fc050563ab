/*
 * Creates workers by looking up the requested worker class name in a map of providers and
 * delegating to the factory that provider yields.
 */
package unnamed;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.Map;

import javax.inject.Provider;

public final class MapWorkerFactory extends WorkerFactoryBase {
    public final Map providers;

    public MapWorkerFactory(Map map) {
        this.providers = map;
    }

    @Override
    public final WorkerBase createWorker(Context context, String str, WorkerParameters workerParameters) {
        Provider provider = (Provider) this.providers.get(str);
        // An unknown name gives null rather than an exception.
        if (provider == null) {
            return null;
        }
        // provider.get() is called on every request, so the provider decides whether factories are
        // shared.
        return ((WorkerFactoryProvider) provider.get()).create(context, workerParameters);
    }
}
