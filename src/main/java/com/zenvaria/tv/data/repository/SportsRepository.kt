package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StreamApi
import com.zenvaria.tv.data.api.StremioStream
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.StreamBehaviorHints
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.sportsAddonInstallation
import com.zenvaria.tv.data.model.sportsAddonUrl
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * What an event of the live TV sports guide plays from: the provider VOD entries that list its
 * fixture (as channels, from [IptvRepository]) and the streams its addon listings answer with,
 * from the installed addons of [SportsAddonRepository].
 */
class SportsRepository(
    private val iptvRepository: IptvRepository,
    private val sportsAddonRepository: SportsAddonRepository,
    private val api: StreamApi,
) {
    /**
     * The sources of the event [title] with fixture [identity]: provider VOD entries first, then
     * the streams of each addon listing that has started by [now]. An addon that fails or is
     * gone adds nothing.
     */
    suspend fun resolvePlayback(identity: String, title: String, addonSources: List<SportsAddonEvent>, now: Long): List<StreamSource> {
        val vod = iptvRepository.sportsVodChannels(identity).map { channel ->
            StreamSource(name = channel.name, title = title, url = channel.streamUrl, source = "iptv_vod", addonName = channel.group)
        }
        val addons = sportsAddonRepository.getInstalledAddons().first().filter { it.isEnabled && it.isInstalled }
        val streams = addonSources.filter { it.startsAt == null || it.startsAt <= now }.flatMap { source ->
            val addon = addons.firstOrNull { sportsAddonInstallation(it) == source.installation } ?: return@flatMap emptyList()
            val url = sportsAddonUrl(addon, "stream", source.type, source.eventId) ?: return@flatMap emptyList()
            addonStreams(url).mapNotNull(ResolveLambda(this, addon, title).asStreamToSource())
        }
        return (vod + streams).distinctBy { it.url }
    }

    private suspend fun addonStreams(url: String): List<StremioStream> = withContext(Dispatchers.IO) {
        try {
            withTimeoutOrNull(15_000) { api.getAddonStreams(url) }?.streams.orEmpty()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            System.err.println("[Sports] streams of $url failed: ${e.message}")
            emptyList()
        }
    }

    /** One stream of an addon's answer as a source of the event [title]; null without a web address. */
    fun toStreamSource(addon: Addon, title: String, stream: StremioStream): StreamSource? {
        val url = stream.url?.takeIf { it.isNotBlank() }
            ?: stream.externalUrl?.takeIf { it.isNotBlank() }
            ?: stream.ytId?.takeIf { it.isNotBlank() }?.let { "https://www.youtube.com/watch?v=$it" }
            ?: return null
        if (!url.startsWith("https://") && !url.startsWith("http://")) return null
        val headers = stream.headers.orEmpty() +
            stream.behaviorHints?.headers.orEmpty() +
            stream.behaviorHints?.proxyHeaders?.request.orEmpty()
        return StreamSource(
            name = stream.name ?: stream.title ?: addon.name,
            title = stream.title?.takeIf { it.isNotBlank() && it != stream.name } ?: title,
            url = url,
            source = "sports_addon",
            addonId = addon.id,
            addonName = addon.name,
            behaviorHints = StreamBehaviorHints(headers = headers.takeIf { it.isNotEmpty() }),
        )
    }

    private companion object {
        @Suppress("UNCHECKED_CAST")
        fun ResolveLambda.asStreamToSource() = this as (StremioStream) -> StreamSource?
    }
}
