/*
 * Bottom bar entry: label resource id, icon and route string.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomBarItem(
    val labelRes: Int,
    val icon: ImageVector,
    val route: String
)
