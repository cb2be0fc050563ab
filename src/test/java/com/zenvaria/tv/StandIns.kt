package com.zenvaria.tv

import standin.cloud.CloudAccountServer
import standin.discord.DiscordServer
import standin.mdblist.MdbListServer
import standin.simkl.SimklServer
import standin.trakt.TraktServer
import stubs.addon.AddonServer
import stubs.homeserver.HomeServerStub
import stubs.iptv.IptvStandInServer
import stubs.plugins.PluginRepoServer
import stubs.telegram.TelegramGatewayServer
import stubs.tmdb.TmdbServer
import stubs.youtube.YoutubeServer

/**
 * Starts the stand-in servers of stubs/ on free ports of 127.0.0.1 (once per test class loader)
 * and points the app's settings (Constants, read as system properties) at them. Addons have no
 * setting: their URL is typed, e.g. [addon]`().manifestUrl`.
 */
object StandIns {
    private var tmdbServer: TmdbServer? = null
    private val addons = mutableMapOf<String, AddonServer>()
    private var youtubeServer: YoutubeServer? = null

    @Synchronized
    fun tmdb(): TmdbServer = (tmdbServer ?: TmdbServer.start().also {
        tmdbServer = it
        println("stand-in TMDB: ${it.baseUrl}")
    }).also {
        // Set on each call: another test may have pointed the settings elsewhere since.
        System.setProperty("zenvaria.tmdb.url", it.baseUrl)
        System.setProperty("zenvaria.tmdb.key", "stand-in-key")
        System.setProperty("zenvaria.tmdb.image.url", it.imageBaseUrl)
    }

    /** [dataName]: addon1.json or addon2.json (two addons can run at once). */
    @Synchronized
    fun addon(dataName: String = "addon1.json"): AddonServer = addons.getOrPut(dataName) {
        AddonServer.start(dataName).also { println("stand-in addon: ${it.manifestUrl}") }
    }

    @Synchronized
    fun youtube(): YoutubeServer = youtubeServer ?: YoutubeServer.start().also {
        youtubeServer = it
        System.setProperty("zenvaria.youtube.url", it.baseUrl)
        println("stand-in YouTube: ${it.baseUrl}")
    }

    private var discordServer: DiscordServer? = null

    @Synchronized
    fun discord(): DiscordServer = discordServer ?: DiscordServer().apply { start() }.also {
        discordServer = it
        System.setProperty("zenvaria.discord.url", it.baseUrl())
        println("stand-in Discord: ${it.baseUrl()}")
    }

    private var skipServer: standin.skip.SkipIntervalServer? = null

    @Synchronized
    fun skip(): standin.skip.SkipIntervalServer = (skipServer ?: standin.skip.SkipIntervalServer().apply { start() }.also {
        skipServer = it
        println("stand-in skip service: ${it.baseUrl()}")
    }).also { System.setProperty("zenvaria.skip.url", it.baseUrl()) }

    /** [names]: comma list of tmdb, addon (both addons), archive (the third addon's long catalog), youtube, … */
    fun start(names: String) = names.split(',').map { it.trim() }.forEach {
        when (it) {
            "tmdb" -> tmdb()
            "addon" -> {
                addon("addon1.json").also { System.setProperty("standin.addon", it.manifestUrl); System.setProperty("standin.pack", it.baseUrl + "/pack.json") }
                addon("addon2.json").also {
                    System.setProperty("standin.addon2", it.manifestUrl) // typed as {addon2}
                    it.delayMs = System.getProperty("standin.addon2.delayMs", "0").toLong() // the second addon answers later
                }
                // -Dstandin.failClip=N: the first N requests for the addons' clip fail (a stream that fails)
                addons.values.forEach { a -> a.failClipRequests.set(System.getProperty("standin.failClip", "0").toInt()) }
            }
            "youtube" -> youtube()
            "archive" -> addon("addon3.json").also {
                it.delayMs = System.getProperty("standin.delayMs", "0").toLong() // -Dstandin.delayMs: a slow addon
                System.setProperty("standin.archive", it.baseUrl + "/catalog/movie/three.archive.json")
            }
            // typed addresses: printed; services with a setting: pointed at the stand-in
            "iptv" -> IptvStandInServer().start().also {
                System.setProperty("standin.iptv", it.baseUrl) // typed as {iptv} in text: steps
                println("stand-in IPTV: ${it.baseUrl}/playlist.m3u, guide ${it.baseUrl}/epg.xml")
            }
            "homeserver" -> HomeServerStub().start().also {
                System.setProperty("standin.homeserver", it.baseUrl) // typed as {homeserver}
                println("stand-in home server: ${it.baseUrl}")
            }
            "telegram" -> TelegramGatewayServer.start().also { System.setProperty("zenvaria.telegram.url", it.baseUrl) }
            "cloud" -> CloudAccountServer().apply { start() }.also {
                System.setProperty("zenvaria.supabase.url", it.baseUrl()); System.setProperty("zenvaria.supabase.key", "anon-key")
                println("stand-in cloud account: ${it.baseUrl()}") // another device signs up and approves pair codes there
            }
            "trakt" -> TraktServer().apply { start() }.also {
                System.setProperty("zenvaria.trakt.url", it.baseUrl()); System.setProperty("zenvaria.trakt.client", "client-id")
                println("stand-in Trakt: ${it.baseUrl()}") // another device approves or denies device codes at /activate
            }
            "discord" -> discord()
            "plugins" -> PluginRepoServer().start().also {
                System.setProperty("standin.plugins", it.repositoryUrl) // typed as {plugins}
                println("stand-in extension repository: ${it.repositoryUrl}")
            }
            "mdblist" -> MdbListServer().apply { start() }.also {
                System.setProperty("zenvaria.mdblist.url", it.baseUrl())
                println("stand-in MDBList: ${it.baseUrl()} (API keys in stubs/standin/mdblist/keys.json)")
            }
            "ai" -> standin.ai.AiTranslationServer().apply { start() }.also {
                System.setProperty("zenvaria.groq.url", it.baseUrl()); System.setProperty("zenvaria.groq.key", "groq-key")
                System.setProperty("zenvaria.gemini.url", it.baseUrl()); System.setProperty("zenvaria.gemini.key", "gemini-key")
            }
            "sportsdb" -> standin.sportsdb.SportsDbServer().apply { start() }.also { System.setProperty("zenvaria.sportsdata.url", it.baseUrl()) }
            "update" -> standin.update.UpdateFeedServer().apply { start() }.also { System.setProperty("zenvaria.update.url", it.baseUrl()) }
            "skip" -> skip()
            "asr" -> standin.asr.SpeechRecognitionServer().apply { start() }.also {
                System.setProperty("zenvaria.asr.url", it.baseUrl()); System.setProperty("zenvaria.asr.key", "asr-key")
            }
            "kitsu" -> standin.kitsu.KitsuServer().apply { start() }.also { System.setProperty("zenvaria.kitsu.url", it.baseUrl()) }
            "simkl" -> SimklServer().apply { start() }.also {
                System.setProperty("zenvaria.simkl.url", it.baseUrl()); System.setProperty("zenvaria.simkl.client", "simkl-client")
                println("stand-in Simkl: ${it.baseUrl()}") // another device approves or denies PINs at /pin
            }
        }
    }
}
