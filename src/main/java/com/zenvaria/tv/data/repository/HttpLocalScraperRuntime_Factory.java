/*
 * Dagger factory for HttpLocalScraperRuntime. create keeps providers for the Context, the
 * OkHttpClient and the TmdbApi. Each get call reads all three providers and hands the values to
 * newInstance, so every call yields a new runtime object. Whether two runtimes share a client or
 * API instance depends only on how those providers are bound. newInstance can also be called
 * directly with explicit arguments.
 */
package com.zenvaria.tv.data.repository;

import android.content.Context;

import com.zenvaria.tv.data.api.TmdbApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class HttpLocalScraperRuntime_Factory implements Factory<HttpLocalScraperRuntime> {
    private final Provider<Context> contextProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<TmdbApi> tmdbApiProvider;

    private HttpLocalScraperRuntime_Factory(Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<TmdbApi> tmdbApiProvider) {
        this.contextProvider = contextProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.tmdbApiProvider = tmdbApiProvider;
    }

    public static HttpLocalScraperRuntime_Factory create(Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<TmdbApi> tmdbApiProvider) {
        return new HttpLocalScraperRuntime_Factory(contextProvider, okHttpClientProvider, tmdbApiProvider);
    }

    public static HttpLocalScraperRuntime newInstance(Context context, OkHttpClient okHttpClient, TmdbApi tmdbApi) {
        return new HttpLocalScraperRuntime(context, okHttpClient, tmdbApi);
    }

    @Override
    public HttpLocalScraperRuntime get() {
        return newInstance(this.contextProvider.get(), this.okHttpClientProvider.get(), this.tmdbApiProvider.get());
    }
}
