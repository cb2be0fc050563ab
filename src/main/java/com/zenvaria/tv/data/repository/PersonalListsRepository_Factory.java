/*
 * Produces PersonalListsRepository objects for Dagger from a Trakt repository provider and an
 * MdbList repository provider. get resolves both on each call and passes them to newInstance,
 * which calls the constructor.
 */
package com.zenvaria.tv.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PersonalListsRepository_Factory implements Factory<PersonalListsRepository> {
  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<MdbListRepository> mdbListRepositoryProvider;

  private PersonalListsRepository_Factory(Provider<TraktRepository> traktRepositoryProvider,
      Provider<MdbListRepository> mdbListRepositoryProvider) {
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.mdbListRepositoryProvider = mdbListRepositoryProvider;
  }

  @Override
  public PersonalListsRepository get() {
    // Both providers are resolved now, so each call builds a fresh repository from whatever
    // instances they return.
    return newInstance(traktRepositoryProvider.get(), mdbListRepositoryProvider.get());
  }

  public static PersonalListsRepository_Factory create(
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<MdbListRepository> mdbListRepositoryProvider) {
    return new PersonalListsRepository_Factory(traktRepositoryProvider, mdbListRepositoryProvider);
  }

  /**
   * Argument order matches the constructor: Trakt first, then MdbList.
   */
  public static PersonalListsRepository newInstance(TraktRepository traktRepository,
      MdbListRepository mdbListRepository) {
    return new PersonalListsRepository(traktRepository, mdbListRepository);
  }
}
