/*
 * Builds the row renderer for a lazy list of quality filters. The returned lambda takes an index,
 * reads that entry from items, and draws a label column followed by three action chips: toggle,
 * edit and delete. Rows keep no focus state of their own. Each chip's highlight is derived from
 * three state holders the caller owns and updates. A chip is focused only when the footer is not
 * focused, the selected filter index equals this row and the selected action equals the chip's
 * position 0, 1 or 2. Clicking a chip passes the whole entry to the matching callback.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

/**
 * The result is a LazyItemScope extension so it can be handed to a lazy list as item content;
 * items is captured as given, so index must be within its bounds when the row composes or
 * items[index] throws.
 */
internal fun QualityFiltersItemContent(
    items: List<QualityFilterConfig>,
    onToggle: (QualityFilterConfig) -> Unit,
    onEdit: (QualityFilterConfig) -> Unit,
    onDelete: (QualityFilterConfig) -> Unit,
    isFooterFocused: MutableState<Boolean>,
    selectedFilterIndex: MutableIntState,
    selectedFilterAction: MutableIntState,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val entry = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.04f), RoundedCornerShape(10.dp))
            .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column whatever width the fixed-size chips leave, so long
        // names and patterns are ellipsized instead of pushing the chips off the row.
        Column(modifier = Modifier.weight(1f)) {
            // A blank device name, empty or whitespace only, falls back to the localized
            // unnamed-device string.
            Text(
                text = entry.deviceName.ifBlank { stringResource(R.string.settings_unnamed_device) },
                style = ZenvariaTypography.body,
                color = TextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(2.dp))
            // Shows the raw regex pattern on a single line, truncated with an ellipsis when too
            // long.
            Text(
                text = entry.regexPattern,
                style = ZenvariaTypography.caption,
                color = TextSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Action 0; the icon mirrors the enabled flag, Check when enabled and VisibilityOff when
        // not. Example: footer unfocused, selectedFilterIndex 3 and selectedFilterAction 0 focus
        // only row 3's toggle chip.
        CatalogActionChip(
            icon = if (entry.enabled) Icons.Default.Check else Icons.Default.VisibilityOff,
            focused = !isFooterFocused.value &&
                selectedFilterIndex.intValue == index &&
                selectedFilterAction.intValue == 0,
            onClick = { onToggle(entry) }
        )
        Spacer(modifier = Modifier.width(6.dp))
        // Action 1, so moving the selected action right from toggle lands here.
        CatalogActionChip(
            icon = Icons.Default.Edit,
            focused = !isFooterFocused.value &&
                selectedFilterIndex.intValue == index &&
                selectedFilterAction.intValue == 1,
            onClick = { onEdit(entry) }
        )
        Spacer(modifier = Modifier.width(6.dp))
        // Action 2; danger marks delete with the destructive chip style.
        CatalogActionChip(
            icon = Icons.Default.Delete,
            focused = !isFooterFocused.value &&
                selectedFilterIndex.intValue == index &&
                selectedFilterAction.intValue == 2,
            danger = true,
            onClick = { onDelete(entry) }
        )
    }
    Spacer(modifier = Modifier.height(8.dp))
}
