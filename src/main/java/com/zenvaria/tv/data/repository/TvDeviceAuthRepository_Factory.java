/*
 * Creates TvDeviceAuthRepository objects for Dagger from a Context provider and an OkHttpClient
 * provider. Each get call resolves both and passes them to newInstance, which runs the
 * constructor.
 */
package com.zenvaria.tv.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class TvDeviceAuthRepository_Factory implements Factory<TvDeviceAuthRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private TvDeviceAuthRepository_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public TvDeviceAuthRepository get() {
    // Context comes first here, unlike in the sports factory; the two types differ, so swapped
    // arguments would fail to compile rather than be mixed up.
    return newInstance(contextProvider.get(), okHttpClientProvider.get());
  }

  public static TvDeviceAuthRepository_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new TvDeviceAuthRepository_Factory(contextProvider, okHttpClientProvider);
  }

  /**
   * Builds the repository straight from the given values with no providers involved.
   */
  public static TvDeviceAuthRepository newInstance(Context context, OkHttpClient okHttpClient) {
    return new TvDeviceAuthRepository(context, okHttpClient);
  }
}
