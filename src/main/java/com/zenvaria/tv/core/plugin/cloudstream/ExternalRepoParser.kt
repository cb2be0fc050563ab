/*
 * Turns the JSON of an extension repository into data classes: the repository document, each
 * plugin list and the manifest inside an extension file. All three parsers read into generic Moshi
 * maps and lists rather than typed adapters. A field of the wrong JSON type is treated as absent
 * and replaced by a default, and malformed JSON yields null or an empty list instead of an
 * exception. Relative addresses are made absolute against the repository URL by resolve.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** A CloudStream-style extension repository (repo.json). */
data class ExternalRepository(
    val url: String,
    val name: String,
    val description: String?,
    val manifestVersion: Int,
    val pluginLists: List<String>
)

/** One extension of a repository's plugin list. */
data class ExternalPlugin(
    val internalName: String,
    val name: String,
    val url: String,
    val version: Int,
    val apiVersion: Int,
    val status: Int,
    val description: String?,
    val authors: List<String>,
    val language: String?,
    val iconUrl: String?,
    val tvTypes: List<String>,
    val repositoryUrl: String
)

/** The manifest.json inside an extension file. */
data class ExternalPluginManifest(
    val pluginClassName: String,
    val name: String,
    val version: Int
)

/**
 * Reads the JSON of extension repositories: the repository document, its plugin lists and the
 * manifest packed in each extension file.
 */
class ExternalRepoParser(moshi: Moshi) {
    /**
     * These are untyped adapters, and Moshi reads JSON numbers into them as Double, hence the
     * Number casts and toInt() calls below.
     */
    private val objectAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private val listAdapter = moshi.adapter<List<Any?>>(
        Types.newParameterizedType(List::class.java, Any::class.java)
    )

    /** Null when [json] is not a repository (no name or no plugin lists). */
    fun parseRepository(url: String, json: String): ExternalRepository? {
        val obj = runCatching { objectAdapter.fromJson(json) }.getOrNull() ?: return null
        val name = obj["name"] as? String ?: return null
        // Non-string entries are dropped. A document whose entries are all dropped counts as no
        // repository.
        val lists = (obj["pluginLists"] as? List<*>)?.filterIsInstance<String>().orEmpty()
        if (lists.isEmpty()) return null
        // manifestVersion defaults to 1 when missing, and every list URL is made absolute against
        // the repository URL.
        return ExternalRepository(
            url = url,
            name = name,
            description = obj["description"] as? String,
            manifestVersion = (obj["manifestVersion"] as? Number)?.toInt() ?: 1,
            pluginLists = lists.map { resolve(url, it) }
        )
    }

    /** The extensions of one plugin list; entries without a name or file URL are skipped. */
    fun parsePluginList(repositoryUrl: String, json: String): List<ExternalPlugin> {
        val list = runCatching { listAdapter.fromJson(json) }.getOrNull() ?: return emptyList()
        return list.mapNotNull { entry ->
            val obj = entry as? Map<*, *> ?: return@mapNotNull null
            val fileUrl = obj["url"] as? String ?: return@mapNotNull null
            // internalName falls back to name, and name falls back to internalName, so both are
            // set whenever either one is; entries with neither are skipped.
            val internalName = obj["internalName"] as? String ?: obj["name"] as? String ?: return@mapNotNull null
            // Missing numbers default to version 0, apiVersion 1 and status 1.
            ExternalPlugin(
                internalName = internalName,
                name = obj["name"] as? String ?: internalName,
                url = resolve(repositoryUrl, fileUrl),
                version = (obj["version"] as? Number)?.toInt() ?: 0,
                apiVersion = (obj["apiVersion"] as? Number)?.toInt() ?: 1,
                status = (obj["status"] as? Number)?.toInt() ?: 1,
                description = obj["description"] as? String,
                authors = (obj["authors"] as? List<*>)?.filterIsInstance<String>().orEmpty(),
                language = obj["language"] as? String,
                iconUrl = obj["iconUrl"] as? String,
                tvTypes = (obj["tvTypes"] as? List<*>)?.filterIsInstance<String>().orEmpty(),
                repositoryUrl = repositoryUrl
            )
        }
    }

    fun parseManifest(json: String): ExternalPluginManifest? {
        val obj = runCatching { objectAdapter.fromJson(json) }.getOrNull() ?: return null
        // The display name falls back to the class's simple name, so a class com.example.FooPlugin
        // with no name gives FooPlugin.
        val className = obj["pluginClassName"] as? String ?: return null
        return ExternalPluginManifest(
            pluginClassName = className,
            name = obj["name"] as? String ?: className.substringAfterLast('.'),
            version = (obj["version"] as? Number)?.toInt() ?: 0
        )
    }

    /**
     * Absolute http or https refs pass unchanged; any other ref replaces the base's last path
     * segment. For example, a base ending in /r/repo.json with ref /lists/a.json gives the same
     * host with /r/lists/a.json.
     */
    private fun resolve(base: String, ref: String): String =
        if (ref.startsWith("http://") || ref.startsWith("https://")) ref
        else base.substringBeforeLast('/') + "/" + ref.trimStart('/')
}
