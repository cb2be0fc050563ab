package com.zenvaria.tv.ui.screens.settings

// ── Dialog option ─────────────────────────────────────
data class DialogOption(
    val label: String,
    val primary: Boolean,
    val onClick: () -> Unit
)
