package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import java.net.URI
import java.util.Locale

/**
 * The identity two sources share when they are the same stream of the same provider: the
 * providing addon and the trimmed URL (or the torrent hash when there is no URL).
 */
fun providerScopedStreamIdentity(stream: StreamSource): String {
    val locator = stream.url?.trim()?.takeIf { it.isNotEmpty() }
        ?: stream.infoHash?.lowercase(Locale.US).orEmpty()
    return "${stream.addonId.orEmpty()}|$locator"
}

@JvmName("providerScopedStreamIdentityOf")
fun StreamSource.providerScopedStreamIdentity(): String = providerScopedStreamIdentity(this)

/** Puts the cached Telegram sources first; later copies of the same stream are dropped. */
internal fun List<StreamSource>.withCachedTelegramSources(telegramSources: List<StreamSource>): List<StreamSource> =
    if (telegramSources.isEmpty()) this
    else (telegramSources + this).distinctBy { providerScopedStreamIdentity(it) }

/** True for a hubdrive/hubcloud page, which must be turned into a direct link before playback. */
fun isHubCloudPageUrl(url: String): Boolean {
    val host = runCatching { URI(url.trim()).host?.lowercase(Locale.US) }.getOrNull() ?: return false
    return host.contains("hubcloud") || host.contains("hubdrive")
}
