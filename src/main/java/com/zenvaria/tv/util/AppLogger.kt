package com.zenvaria.tv.util

import android.util.Log

/**
 * The app's log: errors, warnings, breadcrumbs (short markers of what the app was doing) and
 * recorded exceptions with their context, all written to the Android log under the caller's tag
 * or category.
 */
object AppLogger {
    private const val TAG = "AppLogger"

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    /** [level] is "info", "warning" or "error"; anything else logs at debug level. */
    fun breadcrumb(category: String, message: String, level: String = "info") {
        when (level) {
            "error" -> Log.e(category, message)
            "warning" -> Log.w(category, message)
            "info" -> Log.i(category, message)
            else -> Log.d(category, message)
        }
    }

    /** Logs [throwable] with its context, e.g. `error_area=StreamRepository action=prefetch`. */
    fun recordException(throwable: Throwable, context: Map<String, String> = emptyMap()) {
        val details = context.entries.joinToString(" ") { (key, value) -> "$key=$value" }
        Log.e(TAG, details.ifEmpty { throwable.javaClass.simpleName }, throwable)
    }
}
