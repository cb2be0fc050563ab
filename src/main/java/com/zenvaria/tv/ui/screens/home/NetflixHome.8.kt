package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

@Composable
private fun netflixTvHomeBillboard(
    billboard: MediaItem?,
    billboardLogoUrl: String?,
    billboardTrailerKey: String?,
    trailerVolume: Float,
    focusState: HomeFocusState,
    width: Dp,
    height: Dp
) {
    NetflixBillboard(
        billboard,
        billboardLogoUrl,
        billboardTrailerKey,
        trailerVolume,
        focusState.isHeroFocused,
        focusState.isHeroFocused && !focusState.isSidebarFocused,
        focusState.heroButtonIndex,
        width,
        Modifier
            .fillMaxWidth()
            .height(height)
    )
    Spacer(modifier = Modifier.height(14.dp))
}
