package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.zenvaria.tv.ui.skin.ArvioSkin
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Height of the phone bottom bar that content must keep clear of; 0 where there is none. */
val LocalBottomBarHeight = compositionLocalOf<Dp> { 0.dp }

/** A tap on a bottom-bar entry opens its route. */
fun selectBottomBarItem(onNavigate: (String) -> Unit, item: BottomBarItem): Any {
    onNavigate(item.route)
    return Unit
}

/**
 * The phone navigation bar: one entry per [items], the one whose route is [currentRoute] lit in
 * the accent colour. Tapping an entry opens its route through [onNavigate].
 */
@Composable
fun AppBottomBar(
    items: List<BottomBarItem>,
    currentRoute: String?,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(BottomBarHeight)
            .background(BackgroundDark.copy(alpha = 0.96f)),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items.forEach { item ->
            val selected = item.route == currentRoute
            val tint = if (selected) ArvioSkin.colors.accent else TextSecondary
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { selectBottomBarItem(onNavigate, item) }
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(imageVector = item.icon, contentDescription = null, tint = tint, modifier = Modifier.size(24.dp))
                Text(text = stringResource(item.labelRes), style = ZenvariaTypography.cardMeta, color = tint)
            }
        }
    }
}

/** The height of [AppBottomBar], which screens give as [LocalBottomBarHeight]. */
val BottomBarHeight = 64.dp
