/*
 * Dagger factory for ExternalRepoParser. create wraps a Moshi provider, and each get call asks
 * that provider for a Moshi and passes it to newInstance, which builds a new parser. newInstance
 * can also be called directly with an explicit Moshi.
 */
package com.zenvaria.tv.core.plugin.cloudstream;

import dagger.internal.Factory;
import dagger.internal.Provider;

import com.squareup.moshi.Moshi;

public final class ExternalRepoParser_Factory implements Factory<ExternalRepoParser> {
    private final Provider<Moshi> moshiProvider;

    private ExternalRepoParser_Factory(Provider<Moshi> provider) {
        this.moshiProvider = provider;
    }

    public static ExternalRepoParser_Factory create(Provider<Moshi> provider) {
        return new ExternalRepoParser_Factory(provider);
    }

    public static ExternalRepoParser newInstance(Moshi moshi) {
        return new ExternalRepoParser(moshi);
    }

    @Override
    public ExternalRepoParser get() {
        return newInstance(this.moshiProvider.get());
    }
}
