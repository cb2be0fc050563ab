package com.zenvaria.tv.ui.screens.player

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** A message of the player, kept as a string resource (with its format arguments) until shown. */
sealed class PlayerMessage {
    data class Res(@StringRes val resId: Int, val args: List<Any> = emptyList()) : PlayerMessage()
}

/** The message in the current language. */
@JvmName("localizedTextOf")
@Composable
fun localizedText(message: PlayerMessage): String = message.localizedText()

/** The message in the current language. */
@Composable
fun PlayerMessage.localizedText(): String {
    val context = LocalContext.current
    return when (this) {
        is PlayerMessage.Res -> context.getString(resId, *args.toTypedArray())
    }
}
