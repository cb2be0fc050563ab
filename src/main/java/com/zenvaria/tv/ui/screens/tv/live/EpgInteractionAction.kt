/*
 * Declares six distinct actions, including NoOp, for callers to choose between.
 */
package com.zenvaria.tv.ui.screens.tv.live

enum class EpgInteractionAction {
    PlayLiveMini,
    PlayLiveFullscreen,
    PlayCatchup,
    ResolveVodOrPlayFullscreen,
    ShowVodDialog,
    NoOp
}
