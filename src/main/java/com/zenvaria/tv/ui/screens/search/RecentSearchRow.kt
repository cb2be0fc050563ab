package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * The recent-search header: a history icon followed by the "Recent" label.
 */
@Composable
fun LazyItemScope.recentSearchRowItem() {
    // Centre alignment lines the 15dp icon up with the 12sp label, whose line box is taller than
    // the icon.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // No content description: the icon is decorative and the label beside it already names the
        // row.
        Icon(
            imageVector = Icons.Default.History,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = Color.White.copy(alpha = 0.6f)
        )
        Spacer(Modifier.width(6.dp))
        // Uses the same 0.6 white alpha as the icon, so both read as one muted header.
        Text(
            text = stringResource(R.string.search_recent),
            style = ZenvariaTypography.caption.copy(
                fontWeight = FontWeight.Medium,
                fontSize = 12.sp
            ),
            color = Color.White.copy(alpha = 0.6f)
        )
    }
}

/**
 * Shows the clear label in the shared chip text style.
 */
@Composable
fun recentSearchClearChip() {
    ChipText(stringResource(R.string.search_recent_clear))
}

/** The text of a chip (recent searches, filter chips). */
@Composable
fun ChipText(text: String) {
    Text(
        text = text,
        style = ZenvariaTypography.label.copy(fontSize = 13.sp),
        color = Color.White,
        maxLines = 1
    )
}

/** The list key of the recent search at [index]. */
fun recentSearchKey(index: Int, query: String): Any = "recent_${index}_$query"
