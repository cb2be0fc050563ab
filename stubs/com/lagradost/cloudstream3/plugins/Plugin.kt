// Stand-in for CloudStream's extension API (com.lagradost.cloudstream3, not served by Maven
// Central): the class a plugin file's entry class extends. The loader sets [filename], calls
// [load]; the plugin registers its providers with [registerMainAPI].
package com.lagradost.cloudstream3.plugins

import android.content.Context
import com.lagradost.cloudstream3.APIHolder
import com.lagradost.cloudstream3.MainAPI

abstract class Plugin {
    /** Path of the loaded plugin file. */
    var filename: String? = null

    open fun load(context: Context) {}

    fun registerMainAPI(element: MainAPI) {
        element.sourcePlugin = filename
        synchronized(APIHolder.allProviders) {
            APIHolder.allProviders.add(element)
        }
    }
}
