package com.zenvaria.tv.network

import android.content.Context
import android.webkit.WebSettings
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

/** Builds the app's HTTP clients and knows the device's browser user agent. */
object OkHttpProvider {
    private const val CACHE_BYTES = 50L * 1024 * 1024

    @Volatile
    private var browserUserAgent: String? = null

    /** The device's browser user agent once [create] has read it, else [fallback]. */
    fun userAgentOr(fallback: String): String = browserUserAgent?.takeIf { it.isNotBlank() } ?: fallback

    /** The shared client: an HTTP cache in the app's cache folder and bounded timeouts. */
    fun create(context: Context): OkHttpClient {
        if (browserUserAgent == null) {
            browserUserAgent = runCatching { WebSettings.getDefaultUserAgent(context) }.getOrNull()
        }
        return OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "http"), CACHE_BYTES))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The client for IPTV providers: [base]'s pool and cache, with [IptvProviderRequestGate] so a
     * provider that answered "slow down" gets no requests until its pause is over.
     */
    fun iptvClient(base: OkHttpClient): OkHttpClient =
        base.newBuilder().addInterceptor(IptvProviderRequestGate).build()
}
