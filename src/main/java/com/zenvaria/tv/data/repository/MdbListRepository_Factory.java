/*
 * Supplies MdbListRepository instances to Dagger: create wraps providers for the API client, the
 * sync provider store and the profile manager, and get resolves all three on each call and hands
 * them to newInstance, which runs the constructor.
 */
package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.api.MdbListApi;
import com.zenvaria.tv.data.repository.sync.SyncProviderStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MdbListRepository_Factory implements Factory<MdbListRepository> {
  private final Provider<MdbListApi> apiProvider;

  private final Provider<SyncProviderStore> storeProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private MdbListRepository_Factory(Provider<MdbListApi> apiProvider,
      Provider<SyncProviderStore> storeProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public MdbListRepository get() {
    // Every call builds a new repository, fetching the three dependencies here in constructor
    // order: api, store, profileManager.
    return newInstance(apiProvider.get(), storeProvider.get(), profileManagerProvider.get());
  }

  public static MdbListRepository_Factory create(Provider<MdbListApi> apiProvider,
      Provider<SyncProviderStore> storeProvider, Provider<ProfileManager> profileManagerProvider) {
    return new MdbListRepository_Factory(apiProvider, storeProvider, profileManagerProvider);
  }

  /**
   * Builds the repository directly when the three values are already at hand, with no providers
   * involved.
   */
  public static MdbListRepository newInstance(MdbListApi api, SyncProviderStore store,
      ProfileManager profileManager) {
    return new MdbListRepository(api, store, profileManager);
  }
}
