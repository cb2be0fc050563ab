/*
 * Fetches a URL's body as text, returning null on any transport failure, non-2xx status, or
 * body-read error while still propagating coroutine cancellation.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.network.OkHttpProvider
import java.util.concurrent.CancellationException
import okhttp3.CacheControl
import okhttp3.Request

internal suspend fun CatalogRepository.fetchUrlBody(url: String, fresh: Boolean): String? {
    val response = try {
        val request = Request.Builder()
            .url(url)
            .header(
                "User-Agent",
                OkHttpProvider.userAgentOr("Mozilla/5.0 (Android TV; ARVIO)"),
            )
            .apply { if (fresh) cacheControl(CacheControl.FORCE_NETWORK) }
            .build()
        okHttpClient.newCall(request).execute()
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the general catch so it is not turned into null.
        throw e
    } catch (_: Exception) {
        // Any transport failure (timeouts, resets, TLS errors) yields an empty result,
        // like a non-2xx response.
        return null
    }
    return try {
        // use closes the response even when reading the body throws.
        response.use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    }
}
