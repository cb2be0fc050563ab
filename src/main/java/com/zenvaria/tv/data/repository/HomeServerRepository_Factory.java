/*
 * Dagger factory for HomeServerRepository. create stores providers for the Context, the
 * OkHttpClient and the ProfileManager. Each get call reads one value from each provider, in that
 * order, and passes them to newInstance, which builds a new repository. Whether those dependencies
 * are shared between repositories depends only on what each provider returns. newInstance can also
 * be called directly with explicit arguments.
 */
package com.zenvaria.tv.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class HomeServerRepository_Factory implements Factory<HomeServerRepository> {
    private final Provider<Context> contextProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<ProfileManager> profileManagerProvider;

    private HomeServerRepository_Factory(Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<ProfileManager> profileManagerProvider) {
        this.contextProvider = contextProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.profileManagerProvider = profileManagerProvider;
    }

    public static HomeServerRepository_Factory create(Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<ProfileManager> profileManagerProvider) {
        return new HomeServerRepository_Factory(contextProvider, okHttpClientProvider, profileManagerProvider);
    }

    public static HomeServerRepository newInstance(Context context, OkHttpClient okHttpClient, ProfileManager profileManager) {
        return new HomeServerRepository(context, okHttpClient, profileManager);
    }

    @Override
    public HomeServerRepository get() {
        return newInstance(this.contextProvider.get(), this.okHttpClientProvider.get(), this.profileManagerProvider.get());
    }
}
