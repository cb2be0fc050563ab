package com.zenvaria.tv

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
import com.zenvaria.tv.network.NetworkMonitor
import com.zenvaria.tv.network.OkHttpProvider
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import com.zenvaria.tv.ui.components.TrailerPlayerEntryPoint
import com.zenvaria.tv.util.Constants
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

    class Builder internal constructor(private val context: Context) {
        fun build(): SingletonCImpl = SingletonCImpl(context)
    }

    class SingletonCImpl internal constructor(val context: Context) : TrailerPlayerEntryPoint {
        // HTTP clients of the outside services; base addresses are read from Constants when first used.
        init {
            Constants.init(context)
        }

        @JvmField val okHttpClientProvider: Provider<OkHttpClient> =
            DoubleCheck.provider(Provider { OkHttpProvider.create(context) })
        @JvmField val iptvHttpClientProvider: Provider<OkHttpClient> =
            DoubleCheck.provider(Provider { OkHttpProvider.iptvClient(okHttpClientProvider.get()) })
        @JvmField val tmdbPriorityDispatcherProvider: Provider<TmdbPriorityDispatcher> =
            DoubleCheck.provider(Provider { TmdbPriorityDispatcher() })
        @JvmField val networkMonitorProvider: Provider<NetworkMonitor> =
            DoubleCheck.provider(Provider { NetworkMonitor(context) })
        @JvmField val gsonProvider: Provider<Gson> = DoubleCheck.provider(Provider { Gson() })
        @JvmField val tmdbApiProvider: Provider<TmdbApi> = api(TmdbApi::class.java) { Constants.TMDB_BASE_URL }
        @JvmField val streamApiProvider: Provider<StreamApi> = api(StreamApi::class.java) { "http://127.0.0.1/" }
        @JvmField val traktApiProvider: Provider<TraktApi> = api(TraktApi::class.java) { Constants.TRAKT_BASE_URL }
        @JvmField val mdbListApiProvider: Provider<MdbListApi> = api(MdbListApi::class.java) { Constants.MDBLIST_BASE_URL }
        @JvmField val simklApiProvider: Provider<SimklApi> = api(SimklApi::class.java) { Constants.SIMKL_BASE_URL }
        @JvmField val stalkerApiProvider: Provider<StalkerApi> =
            DoubleCheck.provider(Provider { StalkerApi(okHttpClientProvider.get()) })
        @JvmField val iptvRepositoryProvider: Provider<IptvRepository> = DoubleCheck.provider(Provider {
            IptvRepository(context, iptvHttpClientProvider.get(), stalkerApiProvider.get())
        })
        @JvmField val iptvPlaybackConnectionsProvider: Provider<IptvPlaybackConnections> =
            DoubleCheck.provider(Provider { IptvPlaybackConnections() })
        @JvmField val inAppYouTubeExtractorProvider: Provider<InAppYouTubeExtractor> =
            DoubleCheck.provider(Provider { InAppYouTubeExtractor(okHttpClientProvider.get()) })

        override fun inAppYouTubeExtractor(): InAppYouTubeExtractor = inAppYouTubeExtractorProvider.get()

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
        @JvmStatic
        fun builder(context: Context): Builder = Builder(context.applicationContext ?: context)
    }
}
