package unnamed

import android.content.Context

/**
 * Callback for objects that receive a [Context].
 */
interface ContextReadyListener {
    /**
     * Called with the [Context] once it is available.
     */
    fun onContextAvailable(context: Context)
}
