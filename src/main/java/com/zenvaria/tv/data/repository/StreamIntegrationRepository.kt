package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.data.model.StreamIntegrationType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's switches for the stream sources beside the addons (Telegram, IPTV VOD), and the
 * IPTV providers VOD lookups may use.
 */
@Singleton
class StreamIntegrationRepository @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences("stream_integrations", Context.MODE_PRIVATE)

    /** Each source is on until the user turns it off here (Telegram also needs its own settings page's switch). */
    fun isIntegrationEnabled(type: StreamIntegrationType): Boolean =
        prefs.getBoolean("enabled_${type.name}", true)

    /**
     * The providers a lookup may ask: only [providerId] when one is asked for, else the providers
     * the user left on (null when none was turned off, meaning all).
     */
    suspend fun enabledProviderIds(type: StreamIntegrationType, providerId: String?): Set<String>? {
        if (!isIntegrationEnabled(type)) return emptySet()
        if (providerId != null) return setOf(providerId)
        return prefs.getStringSet("providers_${type.name}", null)?.toSet()
    }
}
