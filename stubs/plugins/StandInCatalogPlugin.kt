// Stand-in for a downloaded CloudStream extension: the entry class named by the manifest of the
// files stubs/plugins/PluginRepoServer serves. It reads standin.json from its own file and
// registers one provider that searches the stand-in server's /search.
package stubs.plugins

import android.content.Context
import com.google.gson.JsonParser
import com.lagradost.cloudstream3.MainAPI
import com.lagradost.cloudstream3.MovieSearchResponse
import com.lagradost.cloudstream3.SearchResponse
import com.lagradost.cloudstream3.TvSeriesSearchResponse
import com.lagradost.cloudstream3.TvType
import com.lagradost.cloudstream3.plugins.Plugin
import java.net.URL
import java.net.URLEncoder
import java.util.zip.ZipFile

class StandInCatalogPlugin : Plugin() {
    override fun load(context: Context) {
        val config = ZipFile(filename!!).use { zip ->
            JsonParser.parseString(zip.getInputStream(zip.getEntry("standin.json")).bufferedReader().readText()).asJsonObject
        }
        registerMainAPI(
            StandInCatalogApi(
                config.get("name").asString,
                config.get("mainUrl").asString,
                config.getAsJsonArray("tvTypes").map { it.asString }
            )
        )
    }
}

class StandInCatalogApi(
    override var name: String,
    override var mainUrl: String,
    private val types: List<String>
) : MainAPI() {
    override suspend fun search(query: String): List<SearchResponse> {
        val url = "$mainUrl/search?q=${URLEncoder.encode(query, "UTF-8")}&types=${types.joinToString(",")}"
        val results = JsonParser.parseString(URL(url).readText()).asJsonArray.map { it.asJsonObject }
        return results.map { r ->
            val link = "$mainUrl/title/${r.get("id").asString}"
            val title = r.get("title").asString
            val year = r.get("year").asInt
            val poster = r.get("poster").asString
            if (r.get("type").asString == TvType.TvSeries.name) {
                TvSeriesSearchResponse(title, link, name, posterUrl = poster, year = year)
            } else {
                MovieSearchResponse(title, link, name, posterUrl = poster, year = year)
            }
        }
    }
}
