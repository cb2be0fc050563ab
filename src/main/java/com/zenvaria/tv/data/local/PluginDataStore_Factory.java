/*
 * Dagger factory for PluginDataStore. The private constructor means instances come only from
 * create, which keeps the three providers. Each get call takes one value from each provider and
 * passes them to newInstance, which builds a new store every time.
 */
package com.zenvaria.tv.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import com.squareup.moshi.Moshi;

public final class PluginDataStore_Factory implements Factory<PluginDataStore> {
    private final Provider<Context> contextProvider;
    private final Provider<ProfileDataStoreFactory> factoryProvider;
    private final Provider<Moshi> moshiProvider;

    /**
     * The parameter order here and in create is context, Moshi, profile factory; it differs from
     * the field order, but the assignments are by name, so nothing gets mixed up.
     */
    private PluginDataStore_Factory(Provider<Context> contextProvider, Provider<Moshi> moshiProvider, Provider<ProfileDataStoreFactory> factoryProvider) {
        this.contextProvider = contextProvider;
        this.moshiProvider = moshiProvider;
        this.factoryProvider = factoryProvider;
    }

    public static PluginDataStore_Factory create(Provider<Context> contextProvider, Provider<Moshi> moshiProvider, Provider<ProfileDataStoreFactory> factoryProvider) {
        return new PluginDataStore_Factory(contextProvider, moshiProvider, factoryProvider);
    }

    public static PluginDataStore newInstance(Context context, Moshi moshi, ProfileDataStoreFactory profileDataStoreFactory) {
        return new PluginDataStore(context, moshi, profileDataStoreFactory);
    }

    @Override
    public PluginDataStore get() {
        return newInstance(this.contextProvider.get(), this.moshiProvider.get(), this.factoryProvider.get());
    }
}
