package com.zenvaria.tv.core.plugin.cloudstream;

import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.t74;

/**
 * Dagger factory for ExternalRepoParser.
 */
public final class ExternalRepoParser_Factory implements Factory<ExternalRepoParser> {
    private final Provider<t74> moshiProvider;

    private ExternalRepoParser_Factory(Provider<t74> provider) {
        this.moshiProvider = provider;
    }

    public static ExternalRepoParser_Factory create(Provider<t74> provider) {
        return new ExternalRepoParser_Factory(provider);
    }

    public static ExternalRepoParser newInstance(t74 moshi) {
        return new ExternalRepoParser(moshi);
    }

    @Override
    public ExternalRepoParser get() {
        // Every call builds a new parser, and the moshi provider is resolved at that moment, not
        // when the factory is created.
        return newInstance(this.moshiProvider.get());
    }
}
