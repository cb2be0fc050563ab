/*
 * Builds a disposal result that disconnects the shared Discord RPC manager when its Compose effect
 * ends.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.details.discord.DiscordRpcManager

fun DisconnectRpc(): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() { DiscordRpcManager.disconnect() }
}
