package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/** One choice of a panel; [onToggle] applies it (null: nothing to do). */
class PanelOption(
    val key: String,
    val label: String,
    val isSelected: Boolean,
    val onToggle: (() -> Unit)?,
)

/** A closed list of choices behind one cell of a panel section; [key] marks it open. */
class PanelDropdown(
    val key: String,
    val label: String,
    val entries: List<PanelOption>,
) {
    val valueLabel: String get() = entries.firstOrNull { it.isSelected }?.label ?: entries.firstOrNull()?.label.orEmpty()
}

/** A panel section's cells: options toggled in place, or dropdowns. */
sealed class PanelEntries {
    abstract val size: Int

    class Options(val options: List<PanelOption>) : PanelEntries() {
        override val size: Int get() = options.size
    }

    class Dropdowns(val dropdowns: List<PanelDropdown>) : PanelEntries() {
        override val size: Int get() = FilterPanelSpec.b(this)
    }
}

/** A column of the panel. */
class PanelSection(val key: String, val title: String, val entries: PanelEntries)

/** A summary line of a panel: a dropdown's name and its current value. */
class PanelLine(val label: String, val value: String)

/** Where focus stands in the open panel: column [section], cell [row]; [hasLeft] once a move left it. */
data class PanelFocus(val section: Int = 0, val row: Int = 0, val hasLeft: Boolean = false)

/** The number of cells of one panel column, for moving focus. */
data class PanelSectionShape(val rows: Int)

/** The panel a chip opens: its sections, side by side. */
class FilterPanelSpec(val title: String, val sections: List<PanelSection>) {
    val shapes: List<PanelSectionShape> get() = sections.map { PanelSectionShape(it.entries.size) }

    val lines: List<PanelLine>
        get() = sections.flatMap { section ->
            (section.entries as? PanelEntries.Dropdowns)?.dropdowns.orEmpty().map { PanelLine(it.label, it.valueLabel) }
        }

    fun dropdownAt(focus: PanelFocus): PanelDropdown? =
        (sections.getOrNull(focus.section)?.entries as? PanelEntries.Dropdowns)?.dropdowns?.getOrNull(focus.row)

    fun optionAt(focus: PanelFocus): PanelOption? =
        (sections.getOrNull(focus.section)?.entries as? PanelEntries.Options)?.options?.getOrNull(focus.row)

    companion object {
        /** A section's key, the key of its column. */
        @JvmStatic
        fun a(section: PanelSection): String = section.key

        @JvmStatic
        fun b(dropdowns: PanelEntries.Dropdowns): Int = dropdowns.dropdowns.size
    }
}

/** The next dropdown entry, kept within the list. */
fun moveDropdownFocus(current: Int, entryCount: Int, delta: Int): Int =
    if (entryCount <= 0) 0 else (current + delta).coerceIn(0, entryCount - 1)

/**
 * Moves focus by a column or a row. Up from the first row leaves the panel (the chips are above
 * it); the other edges hold. A column with fewer rows takes the nearest one.
 */
fun movePanelFocus(current: PanelFocus, panels: List<PanelSectionShape>, deltaCol: Int, deltaRow: Int): PanelFocus {
    if (panels.isEmpty()) return current.copy(hasLeft = deltaRow < 0)
    val section = (current.section + deltaCol).coerceIn(0, panels.lastIndex)
    val rows = panels[section].rows
    val row = current.row + deltaRow
    if (row < 0) return current.copy(hasLeft = true)
    return PanelFocus(section, row.coerceIn(0, (rows - 1).coerceAtLeast(0)))
}

fun toDisplayLine(line: PanelLine): String = "${line.label}: ${line.value}"

fun onPanelOptionClick(option: PanelOption): Any {
    option.onToggle?.invoke()
    return Unit
}

@JvmName("l")
fun dropdownKey(dropdown: PanelDropdown): String = dropdown.key

@JvmName("k")
fun optionKey(option: PanelOption): String = option.key

/**
 * The open filter panel. The remote's focus ([focus], [openDropdownKey], [dropdownFocusIndex]) is
 * drawn when [showFocus]; touch clicks toggle options and open or close dropdowns.
 */
@Composable
fun DiscoverFilterPanel(
    spec: FilterPanelSpec,
    focus: PanelFocus,
    showFocus: Boolean,
    openDropdownKey: String?,
    dropdownFocusIndex: Int,
    onDropdownClick: (PanelDropdown) -> Unit,
    onDropdownEntryClick: (PanelOption) -> Unit,
    modifier: Modifier = Modifier,
) {
    val lineMapper = remember { PanelLineMapper() }
    Column(
        modifier
            .fillMaxWidth()
            .background(Color(0xFF1C1C24), RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(spec.title, style = ZenvariaTypography.sectionTitle)
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            spec.sections.forEachIndexed { sectionIndex, section ->
                Column(Modifier.width(220.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(section.title, style = ZenvariaTypography.label, color = TextSecondary)
                    when (val entries = section.entries) {
                        is PanelEntries.Options -> entries.options.forEachIndexed { row, option ->
                            val focused = showFocus && focus.section == sectionIndex && focus.row == row
                            PanelCell(option.label, option.isSelected, focused) { onPanelOptionClick(option) }
                        }
                        is PanelEntries.Dropdowns -> entries.dropdowns.forEachIndexed { row, dropdown ->
                            val focused = showFocus && focus.section == sectionIndex && focus.row == row
                            PanelCell("${dropdown.label}: ${dropdown.valueLabel}", false, focused && openDropdownKey != dropdownKey(dropdown)) {
                                onDropdownClick(dropdown)
                            }
                            if (openDropdownKey == dropdownKey(dropdown)) {
                                dropdown.entries.forEachIndexed { index, entry ->
                                    PanelCell(entry.label, entry.isSelected, showFocus && index == dropdownFocusIndex, Modifier.padding(start = 12.dp)) {
                                        onDropdownEntryClick(entry)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        spec.lines.forEach { line ->
            Text(lineMapper.invoke(line) as String, style = ZenvariaTypography.caption, color = TextSecondary)
        }
    }
}

@Composable
private fun PanelCell(label: String, selected: Boolean, focused: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Text(
        text = (if (selected) "✓ " else "") + label,
        style = ZenvariaTypography.body,
        color = if (selected) Pink else Color.White,
        modifier = modifier
            .fillMaxWidth()
            .then(if (focused) Modifier.border(2.dp, Color.White, RoundedCornerShape(6.dp)) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
