/*
 * Draws one Stalker portal category as a row of a settings list, used as the content of a lazy
 * list item. The lazy index is shifted by firstCategoryIndex to give the row's slot in the
 * screen-wide focus order, and the row is highlighted only when that slot equals focusedIndex.
 * Whether the category id is in hiddenForPortal picks both the caption and the chip icon. A click
 * on the row or on the chip calls onToggleCategory with the same id.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.StalkerApi
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.textPrimary
import com.zenvaria.tv.ui.theme.textSecondary

class StalkerCatalogFocusableItem(
    private val items: List<Any?>,
    private val firstCategoryIndex: Int,
    private val focusedIndex: Int,
    private val hiddenForPortal: HashSet<String>,
    private val onToggleCategory: (String) -> Unit,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Each entry of items at a rendered index must be a StalkerCategory, or the cast throws.
        val category = items[index] as StalkerApi.StalkerCategory
        // For example, with firstCategoryIndex 3, the row at lazy index 2 takes slot 5 and is
        // focused only when focusedIndex is 5.
        val itemIndex = firstCategoryIndex + index
        val isFocused = focusedIndex == itemIndex
        // A category counts as searched unless its id is in hiddenForPortal, so an empty set marks
        // every row searched.
        val inSearch = category.id !in hiddenForPortal
        // Keyed on the callback and the category, so recompositions reuse one action object and a
        // new one is made only when either changes.
        val onRowClick = remember(onToggleCategory, category) {
            StalkerCategoryToggleAction2(onToggleCategory, category)
        }
        Row(
            modifier = Modifier
                .settingsFocusSlot(itemIndex)
                .fillMaxWidth()
                .background(
                    if (isFocused) Color.White.copy(alpha = 0.08f) else Color.Transparent,
                    RoundedCornerShape(12.dp),
                )
                .clickable(onClick = onRowClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = category.title,
                    style = ZenvariaTypography.body,
                    color = if (isFocused) textPrimary else textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(
                        if (inSearch) R.string.settings_iptv_catalog_searched
                        else R.string.settings_iptv_catalog_skipped
                    ),
                    style = ZenvariaTypography.caption,
                    color = textSecondary.copy(alpha = 0.7f),
                )
            }
            // The chip gets its own remembered action, which toggles the same id as a click on the
            // row.
            val onChipClick = remember(onToggleCategory, category) {
                StalkerCategoryToggleAction3(onToggleCategory, category)
            }
            CatalogActionChip(
                icon = if (inSearch) Icons.Filled.Check else Icons.Filled.VisibilityOff,
                focused = isFocused,
                onClick = onChipClick,
            )
        }
    }
}
