package com.zenvaria.tv.ui.theme

import androidx.compose.ui.graphics.Color

// Lower-case names used by the pickers and settings rows; a separate file, since a getter of
// textPrimary and one of TextPrimary share their JVM name.
val backgroundElevated = Color(0xFF24242E)
val textPrimary = TextPrimary
val textSecondary = TextSecondary
