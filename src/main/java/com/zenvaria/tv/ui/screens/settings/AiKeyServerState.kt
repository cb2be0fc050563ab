/*
 * Immutable UI state for the key server; every field defaults to inactive or absent.
 */
package com.zenvaria.tv.ui.screens.settings

import android.graphics.Bitmap

data class AiKeyServerState(
    val isActive: Boolean = false,
    val serverUrl: String? = null,
    val qrBitmap: Bitmap? = null,
    val keyReceived: Boolean = false
)
