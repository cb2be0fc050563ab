package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.Composable

// Composable content that draws nothing.
internal val emptyContent: @Composable () -> Unit = {}
