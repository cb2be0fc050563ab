/*
 * One action with id, label resource id and icon; color defaults to TextPrimary.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.zenvaria.tv.ui.theme.TextPrimary

data class ContextAction(
    val id: String,
    val labelRes: Int,
    val icon: ImageVector,
    val color: Color = TextPrimary
)
