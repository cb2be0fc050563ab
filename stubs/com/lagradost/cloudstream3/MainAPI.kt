// Stand-in for CloudStream's extension API (com.lagradost.cloudstream3, not served by Maven
// Central): the provider base class an extension registers, with only the members the app's
// plugin loader and runner call (name, main URL, the file of the plugin that registered it, search).
package com.lagradost.cloudstream3

abstract class MainAPI {
    open var name = "NONE"
    open var mainUrl = "NONE"
    open var lang = "en"

    /** Path of the plugin file that registered this provider (set by Plugin.registerMainAPI). */
    var sourcePlugin: String? = null

    open suspend fun search(query: String): List<SearchResponse>? = null
}

/** All providers registered by loaded plugins. */
object APIHolder {
    val allProviders: MutableList<MainAPI> = ArrayList()
}
