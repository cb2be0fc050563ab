package com.zenvaria.tv.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * This label in the app's language: the string resource named after the label ("Continue
 * watching" → `continue_watching`), or the label itself when the app has no such string.
 */
@Composable
fun String.tr(): String {
    val context = LocalContext.current
    return remember(this, context) {
        val name = lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_')
        val id = if (name.isEmpty()) 0 else context.resources.getIdentifier(name, "string", context.packageName)
        if (id != 0) context.getString(id) else this
    }
}
