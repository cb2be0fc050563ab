/*
 * Builds KidsContentFilter objects for Dagger: create stores four providers, and each get call
 * resolves three of them and passes them to newInstance, which calls the constructor. The
 * MediaRepository provider is passed along unresolved.
 */
package com.zenvaria.tv.data.repository;

import android.content.Context;

import com.zenvaria.tv.data.api.TmdbApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KidsContentFilter_Factory implements Factory<KidsContentFilter> {
  private final Provider<Context> contextProvider;

  private final Provider<TmdbApi> tmdbApiProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  /**
   * Kept as a provider rather than a value, and get passes it through untouched.
   */
  private final Provider<MediaRepository> mediaRepositoryProvider;

  private KidsContentFilter_Factory(Provider<Context> contextProvider,
      Provider<TmdbApi> tmdbApiProvider, Provider<ProfileRepository> profileRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.tmdbApiProvider = tmdbApiProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
  }

  @Override
  public KidsContentFilter get() {
    // mediaRepositoryProvider is handed over without calling get, so no MediaRepository is
    // obtained while the filter is built; the filter gets one later, whenever it calls get on that
    // provider.
    return newInstance(contextProvider.get(), tmdbApiProvider.get(), profileRepositoryProvider.get(), mediaRepositoryProvider);
  }

  public static KidsContentFilter_Factory create(Provider<Context> contextProvider,
      Provider<TmdbApi> tmdbApiProvider, Provider<ProfileRepository> profileRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider) {
    return new KidsContentFilter_Factory(contextProvider, tmdbApiProvider, profileRepositoryProvider, mediaRepositoryProvider);
  }

  /**
   * The last parameter is a javax.inject.Provider, and the dagger.internal.Provider field is
   * accepted here as is.
   */
  public static KidsContentFilter newInstance(Context context, TmdbApi tmdbApi,
      ProfileRepository profileRepository, javax.inject.Provider<MediaRepository> mediaRepository) {
    return new KidsContentFilter(context, tmdbApi, profileRepository, mediaRepository);
  }
}
