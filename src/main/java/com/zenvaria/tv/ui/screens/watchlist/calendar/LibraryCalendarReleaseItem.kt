/*
 * Renders one release card of a lazy row. It picks the release by index, sizes the card, attaches
 * focus and key handling, and supplies what opening the card does. Only the card at index 0 is
 * tied to firstRelease, and openSelectedDay focuses that card after scrolling to item 0.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaType
import java.time.LocalDate
import java.util.Locale

internal class LibraryCalendarReleaseItem(
        private val items: List<CalendarRelease>,
        private val state: ReleaseCalendarUiState,
        private val locale: Locale,
        private val compact: Boolean,
        private val boxScope: BoxWithConstraintsScope,
        private val firstRelease: FocusRequester,
        private val requesters: Map<LocalDate, FocusRequester>,
        private val onOpenRelease: ((CalendarRelease) -> Unit)?,
        private val onOpenDetails: (MediaType, Int) -> Unit,
    ) : @Composable (LazyItemScope, Int) -> Unit {
        @Composable
        override fun invoke(
            itemScope: LazyItemScope,
            index: Int,
        ) {
            val release = items[index]
            // Only the first card gets firstRelease, so a single requester targets the start of
            // the rail.
            val cardMod = Modifier.then(if (index == 0) Modifier.focusRequester(firstRelease) else Modifier)
                .onPreviewKeyEvent(remember(requesters, state) { ReleaseFocusKeyHandler(requesters, state) })
            // Compact cards are a fixed 280dp. Otherwise the width is maxWidth / 3.28, e.g. 960dp
            // gives about 292.7dp, so a little over three cards span the row.
            val cardWidth = if (compact) 280.dp else boxScope.maxWidth / 3.28f
            // The remember is rebuilt whenever the callbacks or the release at this index change,
            // so the card never opens a stale release.
            val openRelease = remember(onOpenRelease, release, onOpenDetails) {
                ReleaseOpenAction(onOpenRelease, release, onOpenDetails)
            }
            CalendarReleaseCard(
                release = release,
                timezone = state.timezone,
                locale = locale,
                width = cardWidth,
                compact = compact,
                modifier = cardMod,
                onOpen = openRelease,
            )
        }
    }
