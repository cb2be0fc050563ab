/*
 * Creates SportsMetadataRepository objects for Dagger from an OkHttpClient provider and a Context
 * provider. Each get call resolves both and passes them to newInstance, which calls the
 * constructor.
 */
package com.zenvaria.tv.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class SportsMetadataRepository_Factory implements Factory<SportsMetadataRepository> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Context> contextProvider;

  private SportsMetadataRepository_Factory(Provider<OkHttpClient> clientProvider,
      Provider<Context> contextProvider) {
    this.clientProvider = clientProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SportsMetadataRepository get() {
    // The client comes before the context here, matching newInstance, which is the reverse of the
    // TvDeviceAuth factory.
    return newInstance(clientProvider.get(), contextProvider.get());
  }

  public static SportsMetadataRepository_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<Context> contextProvider) {
    return new SportsMetadataRepository_Factory(clientProvider, contextProvider);
  }

  /**
   * Static, so code can build the repository directly from ready values without a factory.
   */
  public static SportsMetadataRepository newInstance(OkHttpClient client, Context context) {
    return new SportsMetadataRepository(client, context);
  }
}
