/*
 * Stores per-profile extension repositories and installed extensions as two JSON strings in a
 * preferences store named "plugins", taken from ProfileDataStoreFactory. Each list is read whole,
 * changed in memory and written back whole through readList and writeList. Entries are converted
 * to and from plain maps by hand. Saving first drops any entry with the same URL or internal name,
 * so lists written here hold one entry per key. Extension files live under
 * filesDir/plugins/<profile id>.
 */
package com.zenvaria.tv.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zenvaria.tv.core.plugin.cloudstream.ExternalPlugin
import kotlinx.coroutines.flow.first
import java.io.File

/** An extension repository the profile added. */
data class PluginRepositoryEntry(val url: String, val name: String)

/** An installed extension: where it came from and its file. */
data class InstalledPluginEntry(
    val internalName: String,
    val name: String,
    val version: Int,
    val repositoryUrl: String,
    val filePath: String
)

/** The current profile's extension repositories and installed extensions. */
class PluginDataStore(
    private val context: Context,
    moshi: Moshi,
    private val profileDataStoreFactory: ProfileDataStoreFactory
) {
    /**
     * Decodes into untyped maps, where Moshi turns JSON numbers into Double; this is why version
     * is read through Number.toInt().
     */
    private val listAdapter = moshi.adapter<List<Map<String, Any?>>>(
        Types.newParameterizedType(
            List::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
        )
    )

    /**
     * Resolved on every call, so after a profile switch the next read or write uses the new
     * profile's store; the factory keeps one open instance per file.
     */
    private fun store() = profileDataStoreFactory.create(STORE_NAME)

    /** Where the profile's extension files are kept. */
    fun pluginDirectory(): File = File(context.filesDir, "plugins/${profileDataStoreFactory.currentProfileId()}")

    suspend fun getRepositories(): List<PluginRepositoryEntry> =
        readList(KEY_REPOSITORIES).mapNotNull { map ->
            val url = map["url"] as? String ?: return@mapNotNull null
            // A missing or non-string name falls back to the URL; a row without a URL is dropped.
            PluginRepositoryEntry(url, map["name"] as? String ?: url)
        }

    /** Adds [entry], or renames the repository already stored under its URL. */
    suspend fun saveRepository(entry: PluginRepositoryEntry) {
        // Removing and then appending moves a re-saved repository to the end of the list.
        val list = getRepositories().filterNot { it.url == entry.url } + entry
        writeList(KEY_REPOSITORIES, list.map { mapOf("url" to it.url, "name" to it.name) })
    }

    suspend fun removeRepository(url: String) {
        writeList(KEY_REPOSITORIES, getRepositories().filterNot { it.url == url }.map { mapOf("url" to it.url, "name" to it.name) })
    }

    /**
     * Rows lacking internalName or filePath are skipped; the other fields default to "", 0 and "".
     */
    suspend fun getInstalled(): List<InstalledPluginEntry> =
        readList(KEY_INSTALLED).mapNotNull { map ->
            InstalledPluginEntry(
                internalName = map["internalName"] as? String ?: return@mapNotNull null,
                name = map["name"] as? String ?: "",
                version = (map["version"] as? Number)?.toInt() ?: 0,
                repositoryUrl = map["repositoryUrl"] as? String ?: "",
                filePath = map["filePath"] as? String ?: return@mapNotNull null
            )
        }

    /**
     * Replaces any entry with the same internalName, records the file's absolute path, and returns
     * the stored entry.
     */
    suspend fun saveInstalled(plugin: ExternalPlugin, file: File): InstalledPluginEntry {
        val entry = InstalledPluginEntry(plugin.internalName, plugin.name, plugin.version, plugin.repositoryUrl, file.absolutePath)
        writeInstalled(getInstalled().filterNot { it.internalName == plugin.internalName } + entry)
        return entry
    }

    suspend fun removeInstalled(internalName: String) {
        writeInstalled(getInstalled().filterNot { it.internalName == internalName })
    }

    private suspend fun writeInstalled(list: List<InstalledPluginEntry>) {
        writeList(KEY_INSTALLED, list.map {
            mapOf(
                "internalName" to it.internalName,
                "name" to it.name,
                "version" to it.version,
                "repositoryUrl" to it.repositoryUrl,
                "filePath" to it.filePath
            )
        })
    }

    /**
     * A missing key reads as empty, and malformed JSON is caught and also reads as empty, so the
     * next write overwrites it.
     */
    private suspend fun readList(key: String): List<Map<String, Any?>> {
        val json = store().data.first()[stringPreferencesKey(key)] ?: return emptyList()
        return runCatching { listAdapter.fromJson(json) }.getOrNull().orEmpty()
    }

    private suspend fun writeList(key: String, list: List<Map<String, Any?>>) {
        // Replaces the whole value of the key in one edit.
        store().edit { it[stringPreferencesKey(key)] = listAdapter.toJson(list) }
    }

    /**
     * Stored data is found only under these names; renaming them leaves existing lists unread.
     */
    private companion object {
        const val STORE_NAME = "plugins"
        const val KEY_REPOSITORIES = "repositories"
        const val KEY_INSTALLED = "installed"
    }
}
