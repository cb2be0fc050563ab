package com.zenvaria.tv.ui.screens.player.preview

/** Something that belongs to one preview source, named by that source's identity. */
interface IdentityComponent {
    val identity: String
}
