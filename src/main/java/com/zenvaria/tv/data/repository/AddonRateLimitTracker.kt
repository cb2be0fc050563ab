/*
 * Keeps a per-addon cooldown after rate-limit answers: callers test an error with
 * isRateLimitError, call recordRateLimit on a match, and check isCoolingDown before asking again;
 * clear lifts cooldowns early.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.ConcurrentHashMap
import retrofit2.HttpException

/** Remembers addons that answered 429 and keeps them quiet for a cooldown. */
internal object AddonRateLimitTracker {
    private const val COOLDOWN_MS = 60_000L
    private val cooldownUntil = ConcurrentHashMap<String, Long>()

    fun isCoolingDown(addonId: String): Boolean {
        val until = cooldownUntil[addonId] ?: return false
        if (System.currentTimeMillis() < until) return true
        // The two-argument remove drops the entry only while it still holds this deadline, so a
        // cooldown recorded meanwhile by another thread survives.
        cooldownUntil.remove(addonId, until)
        return false
    }

    fun isRateLimitError(error: Throwable): Boolean =
        (error is HttpException && error.code() == 429) ||
            (error is AddonHttpException && error.code == 429)

    fun recordRateLimit(addonId: String) {
        // A repeated 429 restarts the 60-second window from now rather than adding to it.
        cooldownUntil[addonId] = System.currentTimeMillis() + COOLDOWN_MS
    }

    fun clear(addonIds: Set<String>) {
        addonIds.forEach { cooldownUntil.remove(it) }
    }
}

/** A non-2xx answer of an addon endpoint fetched without Retrofit. */
internal class AddonHttpException(val code: Int, url: String) : java.io.IOException("HTTP $code for $url")
