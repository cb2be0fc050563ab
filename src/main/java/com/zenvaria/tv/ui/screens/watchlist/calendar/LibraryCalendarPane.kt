/*
 * Draws a month of release dates from ReleaseCalendarViewModel: a header with month buttons, the
 * selected date and a count, a Monday-first grid of day cells, and a lazy row of the selected
 * day's release cards. Each day cell has its own FocusRequester, rebuilt when the month changes;
 * the day and rail key handlers get these, plus the month button's requester, to move focus
 * between cells, the rail and the header. Date changes from keys go through selectAndFocus, which
 * selects the date and focuses its cell a frame later, while clicks only select. The view model
 * reloads on every resume of the hosting lifecycle.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.theme.BackgroundCard
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import kotlinx.coroutines.launch
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale

/** The release cards of the selected day, one lazy item each. */
fun calendarListContent(
    releases: List<CalendarRelease>,
    state: ReleaseCalendarUiState,
    locale: Locale,
    compact: Boolean,
    boxScope: BoxWithConstraintsScope,
    firstRelease: FocusRequester,
    requesters: Map<LocalDate, FocusRequester>,
    onOpenRelease: ((CalendarRelease) -> Unit)?,
    onOpenDetails: (MediaType, Int) -> Unit,
    scope: LazyListScope,
) {
    // Built once per call and invoked for each index with the lazy item scope as receiver, so
    // every card shares the same captured state and callbacks.
    val content = LibraryCalendarReleaseItem(releases, state, locale, compact, boxScope, firstRelease, requesters, onOpenRelease, onOpenDetails)
    // The count matches the list, and the key lambda casts back to CalendarRelease so releaseKey
    // stays typed.
    scope.items(
        count = releases.size,
        key = LibraryCalendarItemKey({ index, release -> releaseKey(index, release as CalendarRelease) }, releases),
        contentType = LibraryCalendarItemType(releases),
    ) { index -> content(this, index) }
}

/** The releases of the month on show, by date. */
fun releasesForMonth(releases: Map<LocalDate, List<CalendarRelease>>, state: ReleaseCalendarUiState): Map<LocalDate, List<CalendarRelease>> =
    releases.filterKeys { YearMonth.from(it) == state.month }

/** A day cell's click: selects its date. */
fun selectDate(onSelect: (LocalDate) -> Unit, date: LocalDate) {
    onSelect(date)
}

/** A release's lazy key: the title, the episode and its place in the day. */
fun releaseKey(index: Int, release: CalendarRelease): Any =
    "${release.media.mediaType}-${release.media.id}-${release.seasonNumber}-${release.episodeNumber}-$index"

/**
 * The release calendar: the month's days (Left/Right move a day, Up/Down a week; Up out of the
 * month reaches the month buttons, Down out of it or Enter opens the day), then the releases of
 * the selected day. A release opens through [onOpenRelease], or its details when that is null.
 */
@Composable
fun LibraryCalendarPane(
    viewModel: ReleaseCalendarViewModel,
    onOpenDetails: (MediaType, Int) -> Unit,
    modifier: Modifier = Modifier,
    onOpenRelease: ((CalendarRelease) -> Unit)? = null,
) {
    // Any state change recomposes the pane, and with it the grid and the rail.
    val state by viewModel.uiState.collectAsState()
    // Month and weekday names and dates use the first configured locale, falling back to the JVM
    // default.
    val locale = LocalConfiguration.current.locales[0] ?: Locale.getDefault()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val scope = rememberCoroutineScope()
    val releaseRail = rememberLazyListState()
    val firstRelease = remember { FocusRequester() }
    val monthButton = remember { FocusRequester() }
    // One requester per day of the month on show, for example 29 for a February with a leap day. A
    // new month gives a new map, and getValue in the grid never misses because only days 1 through
    // lengthOfMonth are drawn.
    val requesters = remember(state.month) { (1..state.month.lengthOfMonth()).associate { state.month.atDay(it) to FocusRequester() } }
    // Day handlers are remembered by date and direction only, so they read the month through this
    // State to see the current one.
    val currentMonth = rememberUpdatedState(state.month)
    // Wrapped in rememberUpdatedState so the remembered handlers always call the latest lambda and
    // scope.
    val openDay = rememberUpdatedState<() -> Unit> { scope.launch { openSelectedDay(releaseRail, firstRelease) } }
    val selectAndFocus: (LocalDate) -> Unit = { date ->
        viewModel.selectDate(date)
        scope.launch {
            // Waiting one frame lets the new selection, and possibly a new month's cells, compose
            // before focus is asked for.
            withFrameNanos {}
            // A date with no requester in this map is skipped, and runCatching absorbs the
            // exception requestFocus throws when a requester is not attached.
            runCatching { requesters[date]?.requestFocus() }
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle, viewModel) {
        // Adding an observer to an already resumed lifecycle dispatches ON_RESUME at once, so load
        // runs on entry and again on each later resume.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.load() }
        lifecycle.addObserver(observer)
        // The returned disposable is what DisposableEffect runs when the lifecycle or view model
        // changes or the pane leaves composition.
        LifecycleObserverDisposable(lifecycle, observer)
    }
    // Releases outside the shown month are left out of the count and the day dots; the result is
    // recomputed only when releases or month change.
    val monthReleases = remember(state.releases, state.month) { releasesForMonth(state.releases, state) }
    // A date with no entry gives an empty list, which shows the message below.
    val dayReleases = state.releases[state.selectedDate].orEmpty()

    BoxWithConstraints(modifier.fillMaxSize()) {
        // Under 600 dp of width, day cells and posters shrink.
        val compact = maxWidth < 600.dp
        Column(Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 6.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CalendarButton("‹", Modifier.testTag("calendar-previous")) { viewModel.moveMonth(-1) }
                // The month title selects today in the calendar's time zone.
                CalendarButton(
                    state.month.month.getDisplayName(TextStyle.FULL_STANDALONE, locale) + " " + state.month.year,
                    Modifier.focusRequester(monthButton).testTag("calendar-month"),
                ) { viewModel.selectDate(LocalDate.now(state.timezone)) }
                CalendarButton("›", Modifier.testTag("calendar-next")) { viewModel.moveMonth(1) }
                Spacer(Modifier.width(16.dp))
                Text(
                    state.selectedDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale)),
                    style = ZenvariaTypography.sectionTitle,
                )
                Spacer(Modifier.width(16.dp))
                // Counts releases, not days: two releases on one date and one on another give "3
                // releases this month".
                Text(
                    if (state.isLoading) "Loading releases…" else "${monthReleases.values.sumOf { it.size }} releases this month",
                    style = ZenvariaTypography.caption,
                )
            }
            Spacer(Modifier.height(4.dp))
            Row(Modifier.fillMaxWidth()) {
                // Monday-first headers, matching the lead computed for the grid.
                weekDays().forEach { day ->
                    Text(
                        day.getDisplayName(TextStyle.SHORT, locale),
                        modifier = Modifier.weight(1f),
                        style = ZenvariaTypography.caption,
                    )
                }
            }
            val first = state.month.atDay(1)
            // Blank cells before day 1 with Monday first: a month starting on Wednesday (value 3)
            // gives (3 - 1 + 7) % 7 = 2.
            val lead = (first.dayOfWeek.value - DayOfWeek.MONDAY.value + 7) % 7
            // Rows are the ceiling of cells over 7: a lead of 2 plus 31 days is 33 cells, (33 + 6)
            // / 7 = 5 rows.
            val cells = lead + state.month.lengthOfMonth()
            (0 until (cells + 6) / 7).forEach { week ->
                Row(Modifier.fillMaxWidth()) {
                    (0 until 7).forEach { column ->
                        val day = week * 7 + column - lead + 1
                        // Each box takes its weight even when empty, so blank lead and trailing
                        // cells keep the columns aligned; with lead 2, row 0 column 0 is day -1
                        // and stays blank.
                        Box(Modifier.weight(1f).padding(1.dp)) {
                            if (day in 1..state.month.lengthOfMonth()) {
                                val date = state.month.atDay(day)
                                CalendarDay(
                                    date = date,
                                    selected = date == state.selectedDate,
                                    releases = monthReleases[date].orEmpty().size,
                                    compact = compact,
                                    modifier = Modifier
                                        .focusRequester(requesters.getValue(date))
                                        .onPreviewKeyEvent(
                                            remember(date, isRtl) {
                                                // Gets State holders rather than values, so the
                                                // remembered handler uses the current month and open
                                                // action without being rebuilt.
                                                LibraryCalendarDayKeyHandler(isRtl, openDay, selectAndFocus, date, currentMonth, monthButton)
                                            }
                                        ),
                                    onClick = { selectDate(viewModel::selectDate, date) },
                                )
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            // A stored error takes the place of the empty-day message; the rail below is still
            // composed, with no items.
            if (dayReleases.isEmpty()) {
                Text(state.error ?: "No releases on this day", style = ZenvariaTypography.body, color = TextSecondary)
            }
            LazyRow(
                state = releaseRail,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxWidth().onPreviewKeyEvent(remember(requesters, state) { RailFocusKeyHandler(requesters, state) }),
            ) {
                // The BoxWithConstraints receiver is passed as boxScope and the LazyRow's own
                // receiver as scope.
                calendarListContent(dayReleases, state, locale, compact, this@BoxWithConstraints, firstRelease, requesters, onOpenRelease, onOpenDetails, this)
            }
        }
    }
}

/**
 * DayOfWeek.plus wraps, so this yields Monday through Sunday.
 */
private fun weekDays(): List<DayOfWeek> = (0L until 7L).map { DayOfWeek.MONDAY.plus(it) }

@Composable
private fun CalendarButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Focus is tracked locally to swap background and text colours, giving dark text on the light
    // focused fill.
    var focused by remember { mutableStateOf(false) }
    // The end padding sits outside the background and spaces the buttons apart; the inner padding
    // sits inside it.
    Box(
        modifier
            .padding(end = 6.dp)
            .background(if (focused) TextPrimary else BackgroundCard, RoundedCornerShape(8.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    ) {
        Text(text, style = ZenvariaTypography.label, color = if (focused) Color.Black else TextPrimary)
    }
}

@Composable
private fun CalendarDay(
    date: LocalDate,
    selected: Boolean,
    releases: Int,
    compact: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Selection is the pink fill and focus the border, so a cell can show both at once.
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier
            .fillMaxWidth()
            .height(if (compact) 28.dp else 36.dp)
            .background(if (selected) Pink.copy(alpha = 0.35f) else BackgroundCard, RoundedCornerShape(6.dp))
            .border(2.dp, if (focused) TextPrimary else Color.Transparent, RoundedCornerShape(6.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .testTag("calendar-day-$date"),
        contentAlignment = Alignment.Center,
    ) {
        Text(date.dayOfMonth.toString(), style = ZenvariaTypography.label)
        // Any release on the day adds a dot at the cell's bottom; the number itself is not shown.
        if (releases > 0) {
            Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 3.dp).size(5.dp).background(Pink, CircleShape))
        }
    }
}

/** One release: its poster, title, episode and date, opening through [onOpen]. */
@Composable
fun CalendarReleaseCard(
    release: CalendarRelease,
    timezone: ZoneId,
    locale: Locale,
    width: Dp,
    compact: Boolean,
    modifier: Modifier = Modifier,
    onOpen: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // Null without a season number. A missing episode number shows as 0, and a blank episode title
    // is left off: season 2, no episode number, title "Pilot" gives "S2E0 · Pilot".
    val episode = release.seasonNumber?.let { season ->
        "S${season}E${release.episodeNumber ?: 0}" + release.episodeTitle?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()
    }
    // "Today" is taken in the calendar's time zone, not the device's.
    val today = LocalDate.now(timezone)
    // Only today and tomorrow get words; every other date, past dates included, uses the locale's
    // medium format.
    val when_ = when {
        release.date == today -> "Today"
        release.date == today.plusDays(1) -> "Tomorrow"
        else -> release.date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))
    }
    Row(
        modifier
            .width(width)
            .background(BackgroundCard, RoundedCornerShape(10.dp))
            .border(2.dp, if (focused) TextPrimary else Color.Transparent, RoundedCornerShape(10.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onOpen)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = release.media.image.ifBlank { null },
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.width(if (compact) 40.dp else 44.dp).aspectRatio(2f / 3f).background(Color.DarkGray, RoundedCornerShape(6.dp)),
        )
        Column(Modifier.padding(start = 10.dp)) {
            Text(release.media.title, style = ZenvariaTypography.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Movies and other releases without a season skip this line, leaving title and date.
            if (episode != null) Text(episode, style = ZenvariaTypography.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(when_, style = ZenvariaTypography.cardMeta)
        }
    }
}
