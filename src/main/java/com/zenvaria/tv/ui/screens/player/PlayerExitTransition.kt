package com.zenvaria.tv.ui.screens.player

/** Set while the player screen is leaving, so late player events and keys are ignored. */
class PlayerExitTransition {
    @Volatile
    var isExiting: Boolean = false
}
