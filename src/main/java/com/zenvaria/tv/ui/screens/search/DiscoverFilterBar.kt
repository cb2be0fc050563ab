/*
 * Draws the row of quick filter chips for discovery. Each DiscoverChip carries an id, a label,
 * whether its filter is in use and an optional action. The bar gives set chips a pink fill and
 * reports each click, with the chip's index, through onChipClick. Focus is not tracked per chip:
 * the row itself is the focus target, and the caller's isFocused and focusedIndex decide which
 * chip gets the white border.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.ui.theme.Pink

/** A quick filter chip: [isSet] while its filter is in use; [onActivate] opens its panel or clears. */
class DiscoverChip(
    val id: DiscoverFilterId,
    val label: String,
    val isSet: Boolean,
    val onActivate: (() -> Unit)?,
)

/**
 * Exposes the chip to accessibility as selected while its filter is set, described by its label.
 */
fun chipSemantics(chip: DiscoverChip, receiver: SemanticsPropertyReceiver): Any {
    receiver.selected = chip.isSet
    receiver.contentDescription = chip.label
    return Unit
}

/**
 * The quick filter chips. The remote's focus is [focusedIndex] while [isFocused]; the row holds
 * [focusRequester] so the zone has a real focus target.
 */
@Composable
fun DiscoverFilterBar(
    chips: List<DiscoverChip>,
    isFocused: Boolean,
    focusedIndex: Int,
    focusRequester: FocusRequester,
    onChipClick: (Int, DiscoverChip) -> Unit,
    modifier: Modifier = Modifier,
) {
    // focusRequester and focusable sit on the row itself, so a focus request lands on the row even
    // when chips is empty.
    LazyRow(
        modifier = modifier.focusRequester(focusRequester).focusable(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keys come from each id's name, so chips need distinct ids; LazyRow rejects duplicate
        // keys.
        itemsIndexed(chips, key = { _, chip -> chip.id.name }) { index, chip ->
            val focused = isFocused && index == focusedIndex
            // Only the chip at focusedIndex gets the border, and only while the bar is focused:
            // with focusedIndex 2 and isFocused false, no chip is outlined.
            Box(
                Modifier
                    .semantics { chipSemantics(chip, this) }
                    .background(if (chip.isSet) Pink.copy(alpha = 0.35f) else Color.White.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
                    .then(if (focused) Modifier.border(2.dp, Color.White, RoundedCornerShape(16.dp)) else Modifier)
                    .clickable { onChipClick(index, chip) }
                    .padding(horizontal = 14.dp, vertical = 6.dp)
            ) {
                ChipText(chip.label)
            }
        }
    }
}
