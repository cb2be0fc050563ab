package com.zenvaria.tv.ui.theme

import androidx.compose.ui.graphics.Color

// The app's dark palette. Plain values, not composable getters: ContextAction uses TextPrimary as a
// constructor default.
val BackgroundDark = Color(0xFF0B0B10)
val BackgroundLight = Color(0xFF1C1C26)
val BackgroundCard = Color(0xFF1A1A22)

val TextPrimary = Color(0xFFF5F5F7)
val TextSecondary = Color(0xFFA8A8B3)

val Pink = Color(0xFFE5487F)
