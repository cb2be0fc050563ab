/*
 * Builds SearchViewModel instances for Dagger from four providers, one for each constructor
 * dependency. create wraps the providers in a factory through the private constructor. Each get
 * call asks every provider for a value and hands the four, in a fixed order, to newInstance, which
 * calls the view model constructor. newInstance can also be called on its own with ready-made
 * dependencies.
 */
package com.zenvaria.tv.ui.screens.search;

import com.zenvaria.tv.data.repository.KidsContentFilter;
import com.zenvaria.tv.data.repository.MediaRepository;
import com.zenvaria.tv.data.repository.RecentSearchRepository;
import com.zenvaria.tv.data.repository.TraktRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  /**
   * The providers are kept, not their values, so each get call fetches again; whether that yields
   * a new or a shared object depends on the provider.
   */
  private final Provider<MediaRepository> mediaRepositoryProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<RecentSearchRepository> recentSearchRepositoryProvider;

  private final Provider<KidsContentFilter> kidsContentFilterProvider;

  private SearchViewModel_Factory(Provider<MediaRepository> mediaRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider,
      Provider<KidsContentFilter> kidsContentFilterProvider) {
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.recentSearchRepositoryProvider = recentSearchRepositoryProvider;
    this.kidsContentFilterProvider = kidsContentFilterProvider;
  }

  @Override
  public SearchViewModel get() {
    // Argument order must match the SearchViewModel constructor: media, Trakt, recent searches,
    // then the kids filter.
    return newInstance(mediaRepositoryProvider.get(), traktRepositoryProvider.get(), recentSearchRepositoryProvider.get(), kidsContentFilterProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider,
      Provider<KidsContentFilter> kidsContentFilterProvider) {
    return new SearchViewModel_Factory(mediaRepositoryProvider, traktRepositoryProvider, recentSearchRepositoryProvider, kidsContentFilterProvider);
  }

  public static SearchViewModel newInstance(MediaRepository mediaRepository,
      TraktRepository traktRepository, RecentSearchRepository recentSearchRepository,
      KidsContentFilter kidsContentFilter) {
    return new SearchViewModel(mediaRepository, traktRepository, recentSearchRepository, kidsContentFilter);
  }
}
