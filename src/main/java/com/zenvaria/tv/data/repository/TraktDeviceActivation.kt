package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.AppLogger
import java.io.IOException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import retrofit2.HttpException

/**
 * Whether a failed device-token poll may simply be retried: network trouble (no answer, a
 * timeout) and server-side errors (5xx). Answers about the code itself (400 pending, 404, 409,
 * 410, 418, 429) are not transient failures.
 */
fun isTransientTraktPollFailure(error: Exception): Boolean = when (error) {
    is HttpException -> error.code() in 500..599
    is IOException -> true
    else -> false
}

/**
 * How long to wait after a 429: the Retry-After header in seconds or as an HTTP date, else
 * [fallbackMs]; never less than one second nor more than a minute.
 */
fun traktRetryDelayMs(retryAfterHeader: String?, fallbackMs: Long): Long {
    val header = retryAfterHeader?.trim().orEmpty()
    val fromHeader = header.toLongOrNull()?.times(1000L)
        ?: runCatching {
            ZonedDateTime.parse(header, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() - System.currentTimeMillis()
        }.getOrNull()
    return (fromHeader ?: fallbackMs).coerceIn(1_000L, 60_000L)
}

/** Logs a failed device activation and gives the text to show for it. */
fun onActivationError(error: Throwable): String {
    AppLogger.w("TraktActivation", "device activation failed: ${error.message}")
    return (error as? HttpException)?.let { "Trakt error ${it.code()}" } ?: error.message ?: error.javaClass.simpleName
}
