package com.zenvaria.tv.util

import android.util.Base64
import androidx.media3.common.C
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** DRM details of IPTV channels (playlist `license_type` / `license_key` values) for Media3. */
object ClearKeyUtil {
    /** The DRM system a playlist names; an unknown or missing name is taken as Widevine. */
    fun drmSchemeToUuid(scheme: String?): UUID = when (scheme?.trim()?.lowercase()) {
        "clearkey", "org.w3.clearkey" -> C.CLEARKEY_UUID
        "playready", "com.microsoft.playready" -> C.PLAYREADY_UUID
        else -> C.WIDEVINE_UUID
    }

    /**
     * The license address for a ClearKey channel. A web address is the license server and is kept
     * as it is; a JSON key set or `kid:key` pairs (hex or base64url, comma separated) become a
     * `data:` address holding the ClearKey JSON license. Null when no key can be read.
     */
    fun buildClearKeyLicenseUri(license: String): String? {
        val value = license.trim()
        if (value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true)) {
            return value
        }
        val json = if (value.startsWith("{")) {
            runCatching { JSONObject(value) }.getOrNull()?.takeIf { it.has("keys") }?.toString()
        } else {
            keysJson(value)
        } ?: return null
        return "data:application/json;base64," +
            Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    private fun keysJson(pairs: String): String? {
        val keys = JSONArray()
        for (pair in pairs.split(',')) {
            val parts = pair.trim().split(':')
            if (parts.size != 2) continue
            val kid = base64Url(parts[0].trim()) ?: continue
            val key = base64Url(parts[1].trim()) ?: continue
            keys.put(JSONObject().put("kty", "oct").put("kid", kid).put("k", key))
        }
        if (keys.length() == 0) return null
        return JSONObject().put("keys", keys).put("type", "temporary").toString()
    }

    // A 16-byte id or key: 32 hex digits become base64url; base64url text is kept.
    private fun base64Url(text: String): String? = when {
        text.length == 32 && text.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' } -> {
            val bytes = ByteArray(16) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
            Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        text.isNotEmpty() && text.all { it.isLetterOrDigit() || it == '-' || it == '_' } -> text
        else -> null
    }
}
