package com.zenvaria.tv.ui.screens.settings

// ── Input field ───────────────────────────────────────
data class InputField(
    val label: String,
    val value: String,
    val placeholder: String = "",
    val helper: String = "",
    val isSecret: Boolean = false,
    val singleLine: Boolean = true,
    val onValueChange: (String) -> Unit
)
