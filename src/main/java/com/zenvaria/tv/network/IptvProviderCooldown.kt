package com.zenvaria.tv.network

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Headers.Companion.headersOf
import okhttp3.Interceptor
import okhttp3.Response

private const val TOO_MANY_REQUESTS = 429
private const val SERVICE_UNAVAILABLE = 503
private const val BANDWIDTH_LIMIT_EXCEEDED = 509
private const val DEFAULT_RATE_LIMIT_MS = 30_000L
private const val DEFAULT_BANDWIDTH_LIMIT_MS = 60_000L
private const val MAX_COOLDOWN_MS = 10 * 60_000L

/**
 * How long an IPTV provider must be left alone after answering [statusCode]: 429 (too many
 * requests) and 509 (bandwidth / connection limit) always pause it, 503 only when it says for how
 * long. [retryAfter] is the Retry-After header (seconds or an HTTP date, read against [nowMs]);
 * without one, 429 pauses 30 s and 509 60 s. At most 10 minutes; 0 means no pause.
 */
fun iptvProviderCooldownMs(statusCode: Int, retryAfter: String?, nowMs: Long): Long {
    val asked = retryAfter?.trim()?.takeIf { it.isNotEmpty() }?.let { value ->
        value.toLongOrNull()?.let { it * 1000 }
            ?: headersOf("Retry-After", value).getDate("Retry-After")?.let { it.time - nowMs }
    }?.coerceAtLeast(0L)
    val cooldown = when (statusCode) {
        TOO_MANY_REQUESTS -> asked ?: DEFAULT_RATE_LIMIT_MS
        BANDWIDTH_LIMIT_EXCEEDED -> asked ?: DEFAULT_BANDWIDTH_LIMIT_MS
        SERVICE_UNAVAILABLE -> asked ?: 0L
        else -> 0L
    }
    return cooldown.coerceAtMost(MAX_COOLDOWN_MS)
}

/** A request the app did not send because its IPTV provider is paused. */
class IptvProviderPausedException(host: String, val remainingMs: Long) :
    IOException("IPTV provider $host paused for $remainingMs ms")

/** True when this error (or one of its causes) is a request held back by a provider pause. */
fun Throwable.isIptvProviderRequestPaused(): Boolean =
    generateSequence(this) { it.cause }.take(16).any { it is IptvProviderPausedException }

/**
 * Pauses a provider (by host) for [iptvProviderCooldownMs] of each answer, and fails requests to
 * it with [IptvProviderPausedException] while the pause lasts.
 */
object IptvProviderRequestGate : Interceptor {
    private val pausedUntil = ConcurrentHashMap<String, Long>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val host = chain.request().url.host
        val now = System.currentTimeMillis()
        val until = pausedUntil[host]
        if (until != null) {
            if (until > now) throw IptvProviderPausedException(host, until - now)
            pausedUntil.remove(host, until)
        }
        val response = chain.proceed(chain.request())
        val cooldown = iptvProviderCooldownMs(response.code, response.header("Retry-After"), now)
        if (cooldown > 0L) pausedUntil[host] = now + cooldown
        return response
    }
}
