package com.zenvaria.tv.ui.components

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Height of the phone bottom bar that content must keep clear of; 0 where there is none. */
val LocalBottomBarHeight = compositionLocalOf<Dp> { 0.dp }

/** A tap on a bottom-bar entry opens its route. */
fun selectBottomBarItem(onNavigate: (String) -> Unit, item: BottomBarItem): Any {
    onNavigate(item.route)
    return Unit
}
