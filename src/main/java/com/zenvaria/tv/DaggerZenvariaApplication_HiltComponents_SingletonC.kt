/*
 * Builds the app's shared objects lazily and hands them out through public provider fields. The
 * companion's builder takes the application context, and Builder.build makes a SingletonCImpl
 * whose init block passes that context to Constants before any provider is asked for anything.
 * Each field wraps a construction lambda, mostly in DoubleCheck, and those lambdas call get() on
 * the providers they depend on. Asking for one object therefore builds its dependencies first, in
 * whatever order the calls reach them. The five Retrofit services share one OkHttpClient and one
 * Gson through the private api helper, while the Supabase service gets its own client derived from
 * the shared one.
 */
package com.zenvaria.tv

import com.squareup.moshi.Moshi
import com.zenvaria.tv.cast.CastManager
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionLoader
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner
import com.zenvaria.tv.core.plugin.cloudstream.ExternalRepoParser
import com.zenvaria.tv.core.plugin.cloudstream.ExternalRepoParser_Factory
import com.zenvaria.tv.data.local.PluginDataStore
import com.zenvaria.tv.data.local.PluginDataStore_Factory
import com.zenvaria.tv.data.local.ProfileDataStoreFactory
import com.zenvaria.tv.data.repository.TvDeviceAuthRepository
import com.zenvaria.tv.data.repository.TvDeviceAuthRepository_Factory
import android.content.Context
import com.google.gson.Gson
import com.zenvaria.tv.data.api.InAppYouTubeExtractor
import com.zenvaria.tv.data.api.MdbListApi
import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.api.StalkerApi
import com.zenvaria.tv.data.api.StreamApi
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.network.IptvPlaybackConnections
import com.zenvaria.tv.data.api.SupabaseApi
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.LauncherArtworkRepository
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRepository
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.data.repository.MdbListRepository_Factory
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository_Factory
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.RemoteSyncManager
import com.zenvaria.tv.data.repository.SimklAuthManager
import com.zenvaria.tv.data.repository.SimklListsRepository
import com.zenvaria.tv.data.repository.SimklRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSyncService
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.network.NetworkMonitor
import com.zenvaria.tv.network.OkHttpProvider
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import com.zenvaria.tv.ui.components.TrailerPlayerEntryPoint
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.HomeServerRepository_Factory
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.KidsContentFilter_Factory
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.RecentSearchRepository
import com.zenvaria.tv.data.repository.ReleaseCalendarRepository
import com.zenvaria.tv.data.repository.AnimeMapper
import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime
import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime_Factory
import com.zenvaria.tv.data.repository.SportsAddonRepository
import com.zenvaria.tv.data.repository.SportsMetadataRepository
import com.zenvaria.tv.data.repository.SportsMetadataRepository_Factory
import com.zenvaria.tv.data.repository.SportsRepository
import com.zenvaria.tv.data.repository.StreamIntegrationRepository
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.telegram.TelegramRepository
import com.zenvaria.tv.updater.UpdatePreferences
import com.zenvaria.tv.updater.UpdateStatusManager
import com.zenvaria.tv.util.Constants
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's singleton dependency component, written by hand under the name the first commit's
 * Java reads (no annotation processing). [SingletonCImpl] has a public provider field for each
 * singleton, e.g.
 * `@JvmField val fooRepositoryProvider: Provider<FooRepository> = DoubleCheck.provider(FooRepository_Factory.create(...))`
 * (dagger.internal.Provider / DoubleCheck), so each singleton is created once, on first get.
 */
class DaggerZenvariaApplication_HiltComponents_SingletonC private constructor() {

    /**
     * Holds only the context. Each build call makes a separate SingletonCImpl with its own set of
     * singletons, so code that wants one shared graph must build once and keep the result.
     */
    class Builder internal constructor(private val context: Context) {
        fun build(): SingletonCImpl = SingletonCImpl(context)
    }

    /**
     * Property initializers run in source order, but each lambda reads other fields only when
     * get() is called. A provider may therefore name one declared further down, as long as no
     * get() runs during construction: launcherContinueWatching uses mediaRepositoryProvider, which
     * in turn uses streamRepositoryProvider. A chain of get() calls that led back to a provider
     * still being built would recurse.
     */
    class SingletonCImpl internal constructor(val context: Context) : GeneratedComponent, TrailerPlayerEntryPoint {
        // HTTP clients of the outside services; base addresses are read from Constants when first used.
        init {
            // Init blocks and initializers run in textual order, so this runs before any field
            // below is assigned, and Constants has the context before any lambda reads its values.
            Constants.init(context)
        }

        /**
         * The one base client: the IPTV client, the Retrofit services, the Supabase client and
         * most repositories are built from this instance, so whatever OkHttpProvider.create sets
         * up reaches them all.
         */
        @JvmField val okHttpClientProvider: Provider<OkHttpClient> =
            DoubleCheck.provider(Provider { OkHttpProvider.create(context) })
        /**
         * Derived from the base client rather than built separately, so asking for it also builds
         * the base client.
         */
        @JvmField val iptvHttpClientProvider: Provider<OkHttpClient> =
            DoubleCheck.provider(Provider { OkHttpProvider.iptvClient(okHttpClientProvider.get()) })
        @JvmField val tmdbPriorityDispatcherProvider: Provider<TmdbPriorityDispatcher> =
            DoubleCheck.provider(Provider { TmdbPriorityDispatcher() })
        @JvmField val networkMonitorProvider: Provider<NetworkMonitor> =
            DoubleCheck.provider(Provider { NetworkMonitor(context) })
        /**
         * One Gson feeds every GsonConverterFactory in this class, both in api and in the Supabase
         * builder.
         */
        @JvmField val gsonProvider: Provider<Gson> = DoubleCheck.provider(Provider { Gson() })
        /**
         * The base-URL lambda is evaluated inside the provider on first get, not while this field
         * is assigned, so the value read from Constants is the one present after init.
         */
        @JvmField val tmdbApiProvider: Provider<TmdbApi> = api(TmdbApi::class.java) { Constants.TMDB_BASE_URL }
        @JvmField val streamApiProvider: Provider<StreamApi> = api(StreamApi::class.java) { "http://127.0.0.1/" }
        @JvmField val traktApiProvider: Provider<TraktApi> = api(TraktApi::class.java) { Constants.TRAKT_BASE_URL }
        @JvmField val mdbListApiProvider: Provider<MdbListApi> = api(MdbListApi::class.java) { Constants.MDBLIST_BASE_URL }
        @JvmField val simklApiProvider: Provider<SimklApi> = api(SimklApi::class.java) { Constants.SIMKL_BASE_URL }
        /**
         * StalkerApi is handed the base client, while IptvRepository below receives the IPTV
         * client and this StalkerApi together.
         */
        @JvmField val stalkerApiProvider: Provider<StalkerApi> =
            DoubleCheck.provider(Provider { StalkerApi(okHttpClientProvider.get()) })
        @JvmField val iptvRepositoryProvider: Provider<IptvRepository> = DoubleCheck.provider(Provider {
            IptvRepository(context, iptvHttpClientProvider.get(), stalkerApiProvider.get())
        })
        @JvmField val iptvPlaybackConnectionsProvider: Provider<IptvPlaybackConnections> =
            DoubleCheck.provider(Provider { IptvPlaybackConnections() })
        @JvmField val inAppYouTubeExtractorProvider: Provider<InAppYouTubeExtractor> =
            DoubleCheck.provider(Provider { InAppYouTubeExtractor(okHttpClientProvider.get()) })

        /**
         * Satisfies TrailerPlayerEntryPoint by returning the cached extractor, so entry-point
         * callers and field users share one instance.
         */
        override fun inAppYouTubeExtractor(): InAppYouTubeExtractor = inAppYouTubeExtractorProvider.get()
        // Accounts, profiles and tracking.
        @JvmField val profileManagerProvider: Provider<ProfileManager> = DoubleCheck.provider(Provider { ProfileManager(context) })
        /**
         * SyncProviderStore takes the shared ProfileManager. Trakt, MDBList and the Simkl auth
         * manager all take this one store, so they all see the same sync settings.
         */
        @JvmField val syncProviderStoreProvider: Provider<SyncProviderStore> =
            DoubleCheck.provider(Provider { SyncProviderStore(context, profileManagerProvider.get()) })
        @JvmField val authRepositoryProvider: Provider<AuthRepository> =
            DoubleCheck.provider(Provider { AuthRepository(context, okHttpClientProvider.get()) })
        /** The cloud account's tables; the project key goes with every call. */
        @JvmField val supabaseApiProvider: Provider<SupabaseApi> = DoubleCheck.provider(Provider {
            // newBuilder starts from the base client's configuration and leaves that client
            // unchanged. The added interceptor copies each request and sets the apikey header from
            // Constants, so every Supabase call carries it.
            val client = okHttpClientProvider.get().newBuilder()
                .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("apikey", Constants.SUPABASE_ANON_KEY).build()) }
                .build()
            // A blank SUPABASE_URL falls back to the loopback address, because Retrofit's baseUrl
            // throws on a string that does not parse as a URL. A trailing slash is added just as
            // in api. Unlike the api services, this one uses the keyed client built above.
            Retrofit.Builder()
                .baseUrl(Constants.SUPABASE_URL.ifBlank { "http://127.0.0.1/" }.let { if (it.endsWith("/")) it else "$it/" })
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gsonProvider.get()))
                .build()
                .create(SupabaseApi::class.java)
        })
        @JvmField val profileRepositoryProvider: Provider<ProfileRepository> =
            DoubleCheck.provider(Provider { ProfileRepository(context, profileManagerProvider.get()) })
        /**
         * TraktRepository shares the one ProfileManager and SyncProviderStore with the MDBList and
         * Simkl objects below.
         */
        @JvmField val traktRepositoryProvider: Provider<TraktRepository> =
            DoubleCheck.provider(Provider { TraktRepository(context, traktApiProvider.get(), profileManagerProvider.get(), syncProviderStoreProvider.get()) })
        /**
         * The _Factory classes take providers, not instances, so the factory receives the cached
         * provider fields and calls get() on them itself when it builds.
         */
        @JvmField val mdbListRepositoryProvider: Provider<MdbListRepository> =
            DoubleCheck.provider(MdbListRepository_Factory.create(mdbListApiProvider, syncProviderStoreProvider, profileManagerProvider))
        @JvmField val personalListsRepositoryProvider: Provider<PersonalListsRepository> =
            DoubleCheck.provider(PersonalListsRepository_Factory.create(traktRepositoryProvider, mdbListRepositoryProvider))
        /**
         * The auth manager is shared: SimklRepository here and the SimklListsRepository made
         * inside MediaRepository both get this instance.
         */
        @JvmField val simklAuthManagerProvider: Provider<SimklAuthManager> = DoubleCheck.provider(Provider {
            SimklAuthManager(context, simklApiProvider.get(), profileManagerProvider.get(), syncProviderStoreProvider.get())
        })
        @JvmField val simklRepositoryProvider: Provider<SimklRepository> =
            DoubleCheck.provider(Provider { SimklRepository(simklApiProvider.get(), simklAuthManagerProvider.get()) })
        /**
         * If none of these exist yet, the first get builds the Trakt, Simkl (with its auth
         * manager) and MDBList repositories in one go.
         */
        @JvmField val remoteSyncManagerProvider: Provider<RemoteSyncManager> = DoubleCheck.provider(Provider {
            RemoteSyncManager(syncProviderStoreProvider.get(), traktRepositoryProvider.get(), simklRepositoryProvider.get(), mdbListRepositoryProvider.get())
        })
        @JvmField val watchHistoryRepositoryProvider: Provider<WatchHistoryRepository> = DoubleCheck.provider(Provider {
            // Watch history and the watchlist below both receive the same AuthRepository and
            // SupabaseApi instances.
            WatchHistoryRepository(context, profileManagerProvider.get(), authRepositoryProvider.get(), supabaseApiProvider.get())
        })
        @JvmField val watchlistRepositoryProvider: Provider<WatchlistRepository> = DoubleCheck.provider(Provider {
            WatchlistRepository(
                context, profileManagerProvider.get(), syncProviderStoreProvider.get(), traktRepositoryProvider.get(),
                mdbListRepositoryProvider.get(), authRepositoryProvider.get(), supabaseApiProvider.get()
            )
        })
        /**
         * CloudSyncRepository gets the same watchlist, watch history and profile repository
         * instances the rest of the graph uses, not copies.
         */
        @JvmField val cloudSyncRepositoryProvider: Provider<CloudSyncRepository> = DoubleCheck.provider(Provider {
            CloudSyncRepository(
                authRepositoryProvider.get(), profileRepositoryProvider.get(), watchlistRepositoryProvider.get(),
                watchHistoryRepositoryProvider.get(), supabaseApiProvider.get()
            )
        })
        /**
         * TraktSyncService and CloudSyncRepository share the watch history instance, so both work
         * on one object.
         */
        @JvmField val traktSyncServiceProvider: Provider<TraktSyncService> = DoubleCheck.provider(Provider {
            TraktSyncService(
                traktRepositoryProvider.get(), authRepositoryProvider.get(), profileManagerProvider.get(),
                watchHistoryRepositoryProvider.get(), supabaseApiProvider.get()
            )
        })
        /**
         * mediaRepositoryProvider is declared further down and is read only when this lambda runs.
         * LauncherArtworkRepository is created fresh here and is not shared with anything else in
         * this class.
         */
        @JvmField val launcherContinueWatchingRepositoryProvider: Provider<LauncherContinueWatchingRepository> = DoubleCheck.provider(Provider {
            LauncherContinueWatchingRepository(
                context, profileRepositoryProvider.get(), profileManagerProvider.get(), traktRepositoryProvider.get(),
                mediaRepositoryProvider.get(), LauncherArtworkRepository()
            )
        })
        // Media and catalog repositories.
        @JvmField val homeServerRepositoryProvider: Provider<HomeServerRepository> = DoubleCheck.provider(
            HomeServerRepository_Factory.create(Provider { context }, Provider { okHttpClientProvider.get() }, Provider { profileManagerProvider.get() })
        )
        /**
         * SimklListsRepository is built inside this lambda, so MediaRepository owns a private
         * instance, though the API and auth manager it wraps are the shared ones.
         * streamRepositoryProvider is declared below, and the first get here also builds the whole
         * stream graph.
         */
        @JvmField val mediaRepositoryProvider: Provider<MediaRepository> = DoubleCheck.provider(Provider {
            MediaRepository(
                tmdbApiProvider.get(), streamApiProvider.get(), homeServerRepositoryProvider.get(),
                traktApiProvider.get(), mdbListRepositoryProvider.get(), streamRepositoryProvider.get(),
                SimklListsRepository(simklApiProvider.get(), simklAuthManagerProvider.get())
            )
        })
        @JvmField val catalogRepositoryProvider: Provider<CatalogRepository> = DoubleCheck.provider(Provider {
            CatalogRepository(context, profileManagerProvider.get(), okHttpClientProvider.get())
        })
        /**
         * Building the calendar also builds the watchlist and media repositories, with all their
         * dependencies, if they do not exist yet.
         */
        @JvmField val releaseCalendarRepositoryProvider: Provider<ReleaseCalendarRepository> = DoubleCheck.provider(Provider {
            ReleaseCalendarRepository(tmdbApiProvider.get(), watchlistRepositoryProvider.get(), mediaRepositoryProvider.get())
        })
        @JvmField val recentSearchRepositoryProvider: Provider<RecentSearchRepository> =
            DoubleCheck.provider(Provider { RecentSearchRepository(context) })
        /**
         * Instances are adapted to the factory's provider parameters with Provider { ... }
         * lambdas, so each dependency is still fetched from its cached field at the moment the
         * factory asks for it.
         */
        @JvmField val kidsContentFilterProvider: Provider<KidsContentFilter> = DoubleCheck.provider(
            KidsContentFilter_Factory.create(Provider { context }, Provider { tmdbApiProvider.get() }, Provider { profileRepositoryProvider.get() }, Provider { mediaRepositoryProvider.get() })
        )
        // Streams: addons, Telegram and the stream repository built on them.
        @JvmField val httpLocalScraperRuntimeProvider: Provider<HttpLocalScraperRuntime> = DoubleCheck.provider(
            HttpLocalScraperRuntime_Factory.create(Provider { context }, Provider { okHttpClientProvider.get() }, Provider { tmdbApiProvider.get() })
        )
        /**
         * The updater objects depend on nothing else in this class.
         */
        @JvmField val updateStatusManagerProvider: Provider<UpdateStatusManager> =
            DoubleCheck.provider(Provider { UpdateStatusManager() })
        @JvmField val updatePreferencesProvider: Provider<UpdatePreferences> =
            DoubleCheck.provider(Provider { UpdatePreferences(context) })
        @JvmField val telegramRepositoryProvider: Provider<TelegramRepository> =
            DoubleCheck.provider(Provider { TelegramRepository(context, okHttpClientProvider.get()) })
        @JvmField val streamIntegrationRepositoryProvider: Provider<StreamIntegrationRepository> =
            DoubleCheck.provider(Provider { StreamIntegrationRepository(context) })
        @JvmField val animeMapperProvider: Provider<AnimeMapper> = DoubleCheck.provider(Provider { AnimeMapper() })
        /**
         * The widest graph here. Its first get pulls in the base client, the profile manager, the
         * IPTV stack with both clients and StalkerApi, the local scraper runtime, Telegram, stream
         * integrations and the anime mapper.
         */
        @JvmField val streamRepositoryProvider: Provider<StreamRepository> = DoubleCheck.provider(Provider {
            StreamRepository(
                context, streamApiProvider.get(), okHttpClientProvider.get(), profileManagerProvider.get(),
                iptvRepositoryProvider.get(), httpLocalScraperRuntimeProvider.get(), telegramRepositoryProvider.get(),
                streamIntegrationRepositoryProvider.get(), animeMapperProvider.get()
            )
        })
        @JvmField val sportsAddonRepositoryProvider: Provider<SportsAddonRepository> =
            DoubleCheck.provider(Provider { SportsAddonRepository(streamRepositoryProvider.get(), streamApiProvider.get()) })
        /**
         * This factory is given okHttpClientProvider itself rather than a wrapping lambda; both
         * forms hand out the same cached client.
         */
        @JvmField val sportsMetadataRepositoryProvider: Provider<SportsMetadataRepository> =
            DoubleCheck.provider(SportsMetadataRepository_Factory.create(okHttpClientProvider, Provider { context }))
        /**
         * Both sports repositories reuse the IptvRepository and StreamRepository instances above
         * rather than getting their own.
         */
        @JvmField val sportsRepositoryProvider: Provider<SportsRepository> = DoubleCheck.provider(Provider {
            SportsRepository(iptvRepositoryProvider.get(), sportsAddonRepositoryProvider.get(), streamApiProvider.get())
        })
        // Extensions (CloudStream-style plugins), casting and the TV device sign-in.
        @JvmField val moshiProvider: Provider<Moshi> = DoubleCheck.provider(Provider { Moshi.Builder().build() })
        /**
         * Moshi and the ProfileDataStoreFactory feed the plugin parser and plugin store below.
         */
        @JvmField val profileDataStoreFactoryProvider: Provider<ProfileDataStoreFactory> =
            DoubleCheck.provider(Provider { ProfileDataStoreFactory(context, profileManagerProvider.get()) })
        /**
         * Not wrapped in DoubleCheck, so this field adds no once-only caching, and whether each
         * get makes a new parser rests with the factory. The loader below calls get() once, when
         * it is built, and keeps that parser.
         */
        @JvmField val externalRepoParserProvider: Provider<ExternalRepoParser> = ExternalRepoParser_Factory.create(moshiProvider)
        /**
         * PluginDataStore likewise gets no DoubleCheck here.
         */
        @JvmField val pluginDataStoreProvider: Provider<PluginDataStore> =
            PluginDataStore_Factory.create(Provider { context }, moshiProvider, profileDataStoreFactoryProvider)
        @JvmField val externalExtensionLoaderProvider: Provider<ExternalExtensionLoader> = DoubleCheck.provider(Provider {
            ExternalExtensionLoader(context, okHttpClientProvider.get(), externalRepoParserProvider.get())
        })
        /**
         * The runner wraps the one cached loader, so both work with the same loaded extensions.
         */
        @JvmField val externalExtensionRunnerProvider: Provider<ExternalExtensionRunner> =
            DoubleCheck.provider(Provider { ExternalExtensionRunner(externalExtensionLoaderProvider.get()) })
        @JvmField val castManagerProvider: Provider<CastManager> = DoubleCheck.provider(Provider { CastManager(context) })
        /**
         * The TV device sign-in repository gets the base client through its provider, and the
         * factory calls get() when it builds.
         */
        @JvmField val tvDeviceAuthRepositoryProvider: Provider<TvDeviceAuthRepository> =
            DoubleCheck.provider(TvDeviceAuthRepository_Factory.create(Provider { context }, okHttpClientProvider))

        /**
         * Shared by the five Retrofit services (TMDB, stream, Trakt, MDBList, Simkl). The base-URL
         * lambda runs inside the provider on first get. A missing trailing slash is added because
         * Retrofit requires the base path to end in one, so ".../3" becomes ".../3/" while
         * ".../v2/" is kept. Every service gets the base client and the shared Gson.
         */
        private fun <T> api(type: Class<T>, baseUrl: () -> String): Provider<T> = DoubleCheck.provider(Provider {
            Retrofit.Builder()
                .baseUrl(baseUrl().let { if (it.endsWith("/")) it else "$it/" })
                .client(okHttpClientProvider.get())
                .addConverterFactory(GsonConverterFactory.create(gsonProvider.get()))
                .build()
                .create(type)
        })
    }

    companion object {
        /**
         * Uses applicationContext so the component keeps no reference to an Activity, and falls
         * back to the given context when applicationContext is null.
         */
        @JvmStatic
        fun builder(context: Context): Builder = Builder(context.applicationContext ?: context)
    }
}
