/*
 * Downloads CloudStream extension repositories and files over OkHttp and loads those files into
 * the running app. fetchRepository reads a repository document and then each of its plugin lists
 * through ExternalRepoParser. download saves one extension as internalName.cs3. load reads that
 * file's manifest, creates its plugin class through a DexClassLoader and collects the providers
 * the plugin added to the global APIHolder.allProviders. The providers flow mirrors those entries,
 * keyed by the file's absolute path, and load and unload keep the two in step.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import android.content.Context
import android.util.Log
import com.lagradost.cloudstream3.APIHolder
import com.lagradost.cloudstream3.MainAPI
import com.lagradost.cloudstream3.plugins.Plugin
import dalvik.system.DexClassLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Fetches extension repositories and extension files, and loads extension files (CloudStream
 * plugins: a zip holding classes.dex and manifest.json) so that the providers they register run.
 */
class ExternalExtensionLoader(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val parser: ExternalRepoParser
) {
    private val _providers = MutableStateFlow<List<MainAPI>>(emptyList())

    /** Providers of the loaded extension files. */
    val providers: StateFlow<List<MainAPI>> = _providers.asStateFlow()

    /** Names of the loaded providers. */
    val providerNames: List<String>
        get() = _providers.value.map(::a)

    /**
     * Runs the blocking call on the IO dispatcher and throws IOException on a non-2xx status. A
     * missing body gives an empty string, which parseRepository then rejects as not a repository.
     */
    suspend fun fetchText(url: String): String = withContext(Dispatchers.IO) {
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body?.string().orEmpty()
        }
    }

    /** The repository at [url] and the extensions of all its plugin lists. */
    suspend fun fetchRepository(url: String): Pair<ExternalRepository, List<ExternalPlugin>> {
        val repository = parser.parseRepository(url, fetchText(url))
            ?: throw IOException("Not an extension repository: $url")
        // Each list is fetched on its own; a list that fails is logged and yields no plugins. File
        // URLs in every list are resolved against the repository URL, not against the list's own
        // URL.
        val plugins = repository.pluginLists.flatMap { list ->
            runCatching { parser.parsePluginList(url, fetchText(list)) }
                .onFailure { Log.w(TAG, "Plugin list $list failed", it) }
                .getOrDefault(emptyList())
        }
        return repository to plugins
    }

    /** Downloads [plugin]'s file into [directory]. */
    suspend fun download(plugin: ExternalPlugin, directory: File): File = withContext(Dispatchers.IO) {
        directory.mkdirs()
        val target = File(directory, "${plugin.internalName}.cs3")
        okHttpClient.newCall(Request.Builder().url(plugin.url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${plugin.url}")
            val body = response.body ?: throw IOException("Empty extension file ${plugin.url}")
            target.outputStream().use { out -> body.byteStream().copyTo(out) }
        }
        target
    }

    /** Loads an extension file; returns the providers it registered. A file already loaded is loaded again. */
    @Synchronized
    fun load(file: File): List<MainAPI> {
        // Clears the providers of an earlier load of the same path first, so reloading replaces
        // them instead of adding duplicates to APIHolder and providers.
        unload(file)
        val manifest = ZipFile(file).use { zip ->
            val entry = zip.getEntry("manifest.json") ?: throw IOException("No manifest in ${file.name}")
            parser.parseManifest(zip.getInputStream(entry).bufferedReader().readText())
        } ?: throw IOException("Bad manifest in ${file.name}")
        val codeDir = File(context.codeCacheDir, "plugins").apply { mkdirs() }
        // Optimised dex goes to codeCacheDir/plugins. The app's class loader is the parent, so the
        // plugin links against the same cloudstream3 classes as the app.
        val loader = DexClassLoader(file.absolutePath, codeDir.absolutePath, null, context.classLoader)
        val plugin = loader.loadClass(manifest.pluginClassName).getDeclaredConstructor().newInstance() as Plugin
        plugin.filename = file.absolutePath
        plugin.load(context)
        // allProviders is shared with the library, so it is locked while it is read or changed. A
        // provider belongs to this file when its sourcePlugin equals the path set as
        // plugin.filename above.
        val registered = synchronized(APIHolder.allProviders) {
            APIHolder.allProviders.filter { it.sourcePlugin == file.absolutePath }
        }
        _providers.value = _providers.value + registered
        Log.i(TAG, "Loaded ${manifest.name} v${manifest.version}: ${registered.map(::a)}")
        return registered
    }

    @Synchronized
    fun unload(file: File) {
        synchronized(APIHolder.allProviders) {
            APIHolder.allProviders.removeAll { it.sourcePlugin == file.absolutePath }
        }
        _providers.value = _providers.value.filterNot { it.sourcePlugin == file.absolutePath }
    }

    companion object {
        private const val TAG = "ExternalExtensionLoader"

        /** A provider's name. */
        @JvmStatic
        fun a(api: MainAPI): String = api.name
    }
}
