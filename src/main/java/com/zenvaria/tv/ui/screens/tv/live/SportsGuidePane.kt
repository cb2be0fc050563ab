/*
 * Builds the live-TV sports guide pane and its event details dialog. A chain of LaunchedEffects
 * feeds a pipeline: the guide scan sets sportsEvents, the addon load sets addonEvents, and the
 * artwork, broadcaster candidates and finally catalogue are recomputed from those. The catalogue
 * is split into rows by sportsPresentationRows and drawn as cards. D-pad moves share cardFocus,
 * navigationTarget and navigationJob between moveTo, the header's key handler and the row content.
 * Selecting a card puts it in `selected`, which composes SportsEventDetails; clearing `selected`
 * closes the dialog, and focus then goes back through returnFocus.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.SportsAddonStream
import com.zenvaria.tv.ui.screens.tv.TvUiState
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Passed as cardWidth to the row content, so every card in every row has this one width.
 */
private val CARD_WIDTH: Dp = 220.dp

/** Closes the event details. */
fun dismiss(selected: MutableState<SportsGuideEvent?>) {
    selected.value = null
}

/** Leaves the event cards for the categories: a pending move is dropped first. */
fun leaveCards(onOpenCategories: () -> Unit, navigationJob: MutableState<Job?>, navigationTarget: MutableState<Pair<Int, Int>?>) {
    // Cancelling the pending scroll-and-focus job stops it from pulling focus back onto a card
    // after the categories take it. Clearing the target means the next press starts from real
    // focus, not from a stale cell.
    navigationJob.value?.cancel()
    navigationTarget.value = null
    onOpenCategories()
}

/**
 * Moves the card focus to ([row], [column]): a row outside the guide is ignored and the column is
 * kept within the row. The target stays in [navigationTarget] until the card has focus, so quick
 * presses go on from it; the scrolling and focusing run in [scope].
 */
fun moveTo(
    rows: List<SportsGuideRow>,
    keysByRow: Map<String, List<String>>,
    cardFocus: Map<Pair<String, String>, FocusRequester>,
    scope: CoroutineScope,
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<Pair<Int, Int>?>,
    listState: LazyListState,
    rowStates: Map<String, LazyListState>,
    row: Int,
    column: Int,
) {
    // A row index below zero or past the last row makes getOrNull return null, so the press does
    // nothing.
    val target = rows.getOrNull(row) ?: return
    val keys = keysByRow[target.id].orEmpty()
    // A row with no cards, or a column below zero, is ignored. For example, pressing left at
    // column 0 asks for column -1 and nothing moves.
    if (keys.isEmpty() || column < 0) return
    // Moving down from column 5 into a row of three cards lands on column 2, its last card.
    val col = column.coerceAtMost(keys.lastIndex)
    // Only the latest press may scroll. The target is stored before the job starts, so a quick
    // second press computes its move from this cell.
    navigationJob.value?.cancel()
    navigationTarget.value = row to col
    // The direct request works only when the target card's requester is registered, which happens
    // while the card is composed. A failing request becomes false here instead of an exception,
    // and the flag is handed to the suspending overload.
    val focusedImmediately = cardFocus[target.id to keys[col]]?.let { runCatching { it.requestFocus() }.isSuccess } == true
    navigationJob.value = scope.launch {
        // Runs in the caller's scope with the row, the clamped column and that card's event id as
        // its key.
        moveTo(listState, rowStates, target, cardFocus, row, col, keys[col], navigationTarget, focusedImmediately)
    }
}

/** A small outlined label (quality, language) on a channel row. */
@Composable
fun PickerBadge(text: String) {
    // The first padding sits outside the border and spaces the badge from the text before it. The
    // second sits inside and keeps the label off the outline, so the modifier order sets both
    // gaps.
    Text(
        text,
        style = LiveType.badge.copy(color = LiveColors.fgDim),
        modifier = Modifier
            .padding(start = 6.dp)
            .border(1.dp, LiveColors.divider, RoundedCornerShape(3.dp))
            .padding(horizontal = 4.dp, vertical = 1.dp),
    )
}

/** The cards of one guide row: see [SportsGuideRowItems]. */
internal fun LazyListScope.SportsGuideRowCards(
    row: SportsGuideRow,
    eventKeys: List<String>,
    rowIndex: Int,
    firstFocus: FocusRequester,
    cardWidth: Dp,
    focusSignal: Int,
    onContentFocused: () -> Unit,
    focusedOrder: Array<Pair<String, List<String>>?>,
    isRtl: Boolean,
    rows: List<SportsGuideRow>,
    keysByRow: Map<String, List<String>>,
    scope: CoroutineScope,
    listState: LazyListState,
    sidebarOpen: Boolean,
    onOpenCategories: () -> Unit,
    cardFocus: MutableMap<Pair<String, String>, FocusRequester>,
    handledFocusSignal: MutableIntState,
    navigationTarget: MutableState<Pair<Int, Int>?>,
    navigationJob: MutableState<Job?>,
    rowStates: Map<String, LazyListState>,
    categoriesFocus: FocusRequester,
    returnFocus: MutableState<FocusRequester?>,
    showScore: MutableState<Boolean>,
    selected: MutableState<SportsGuideEvent?>,
    now: Long,
    labelLive: String,
    labelOnAir: String,
    labelScheduledNow: String,
    today: LocalDate,
    labelToday: String,
    labelTomorrow: String,
    timeFormat: DateFormat,
    failedArtwork: MutableState<Set<String>>,
) = SportsGuideRowItems(
    row, eventKeys, rowIndex, firstFocus, cardWidth, focusSignal, onContentFocused, focusedOrder, isRtl, rows, keysByRow, scope,
    listState, sidebarOpen, onOpenCategories, cardFocus, handledFocusSignal, navigationTarget, navigationJob, rowStates,
    categoriesFocus, returnFocus, showScore, selected, now, labelLive, labelOnAir, labelScheduledNow, today, labelToday,
    labelTomorrow, timeFormat, failedArtwork,
).invoke(this)

/** One event card: artwork, the live / on-air / start label, the title and the competition. */
@Composable
fun SportsGuideEventCard(
    event: SportsGuideEvent,
    row: SportsGuideRow,
    cellKey: String,
    rowIndex: Int,
    index: Int,
    requester: FocusRequester?,
    width: Dp,
    focusSignal: Int,
    onFocused: () -> Unit,
    onKey: (KeyEvent) -> Boolean,
    onSelect: () -> Unit,
    modifier: Modifier,
    now: Long,
    labelLive: String,
    labelOnAir: String,
    labelScheduledNow: String,
    today: LocalDate,
    labelToday: String,
    labelTomorrow: String,
    timeFormat: DateFormat,
    onArtworkFailed: () -> Unit,
) {
    // Keyed by row id and cell key, so a card slot reused for another event starts unfocused.
    var focused by remember(row.id, cellKey) { mutableStateOf(false) }
    // The first matching case wins: an addon listing live now, then a guide programme running,
    // then the start window. For example, a fixture at 20:00 seen at 19:50 with channels but no
    // live addon is not on air yet. Since 19:50 plus the 15-minute lead reaches 20:00, it shows
    // labelScheduledNow.
    val status = when {
        event.addonSources.orEmpty().any { it.isLive(now) } -> labelLive
        event.isOnAir(now) -> labelOnAir
        event.isScheduledNow(now) -> labelScheduledNow
        else -> {
            // The start day is taken in the device time zone, the same zone the pane uses for
            // `today`. Any day other than today or tomorrow is shown in ISO year-month-day form,
            // followed by the HH:mm time.
            val day = Instant.ofEpochMilli(event.startUtcMillis).atZone(ZoneId.systemDefault()).toLocalDate()
            val dayLabel = when (day) {
                today -> labelToday
                today.plusDays(1) -> labelTomorrow
                else -> day.toString()
            }
            "$dayLabel ${timeFormat.format(java.util.Date(event.startUtcMillis))}"
        }
    }
    // The focusRequester is attached first so moveTo and the row content can focus this card. The
    // focus flag drives the border and background colours, and clickable makes a select press call
    // onSelect.
    Column(
        modifier
            .width(width)
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged {
                // onFocused fires only when focus is gained, never when it is lost.
                focused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .onKeyEvent(onKey)
            .border(2.dp, if (focused) LiveColors.focusRing else Color.Transparent, RoundedCornerShape(8.dp))
            .background(if (focused) LiveColors.focusBg else LiveColors.panelRaised, RoundedCornerShape(8.dp))
            .clickable(onClick = onSelect)
            .padding(6.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // The fixed 16:9 box keeps every card the same height whether or not an image loads, so
        // the rows stay aligned.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(LiveColors.panel, RoundedCornerShape(6.dp))) {
            val image = event.imageUrl
            // With no image URL, only the panel colour and the status badge show.
            if (image != null) {
                // sportsPresentationRows removes the artwork and addon posters of event ids in
                // failedArtwork. Once an id is there, imageUrl turns null and this image is no
                // longer composed for it.
                AsyncImage(
                    model = image,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                    onError = { onArtworkFailed() },
                )
            }
            // Live and on-air labels get the accent colour; scheduled and dated labels sit on
            // translucent black. The label is chosen by comparing the status text with those two
            // labels.
            Text(
                status,
                style = LiveType.badge.copy(color = Color.White),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(4.dp)
                    .background(if (status == labelLive || status == labelOnAir) liveAccent() else Color.Black.copy(alpha = 0.6f), RoundedCornerShape(3.dp))
                    .padding(horizontal = 4.dp, vertical = 1.dp),
            )
        }
        Text(event.title, style = LiveType.cellTitle.copy(color = LiveColors.fg), maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Competition and source, with nulls dropped, for example "Harbour Cup · Sports 1". The
        // source is the first guide channel, or the first addon's name when there is none. With
        // neither value the line is empty.
        Text(
            listOfNotNull(event.competition, event.channels.firstOrNull()?.name ?: event.addonSources?.firstOrNull()?.addonName).joinToString(" · "),
            style = LiveType.bodySynopsis.copy(color = LiveColors.fgDim),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * An addon listing of the event in its details: selecting it asks the addon for its streams;
 * each stream found is listed and plays when selected.
 */
@Composable
fun SportsAddonSourceRow(
    source: SportsAddonEvent,
    playable: Boolean,
    resolveAddon: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    focusRequester: FocusRequester?,
    onPlay: (SportsAddonStream) -> Unit,
) {
    // Tied to this row's composition, so a stream lookup still running is cancelled when the row
    // leaves the dialog.
    val scope = rememberCoroutineScope()
    // All three states are keyed by source.key, so a different listing in this slot starts fresh.
    val loading = remember(source.key) { mutableStateOf(false) }
    // null means the addon has not been asked yet; an empty list means it was asked and returned
    // nothing. Only the empty list shows the no-streams message.
    val streams = remember(source.key) { mutableStateOf<List<SportsAddonStream>?>(null) }
    // Buffer handed to loadSportsAddonSources; its contents are copied into `streams` once that
    // call returns.
    val sources = remember(source.key) { mutableStateOf<List<SportsAddonStream>>(emptyList()) }
    Column(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        SourceLine(
            text = "${source.addonName} · ${source.title}",
            detail = when {
                // The detail priority is: not started, then resolving, then no streams, else no
                // detail.
                !playable -> stringResource(R.string.live_sports_not_started)
                loading.value -> stringResource(R.string.live_sports_resolving)
                streams.value?.isEmpty() == true -> stringResource(R.string.live_sports_no_streams)
                else -> null
            },
            modifier = if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier,
            enabled = playable,
        ) {
            // Presses while a lookup runs are ignored, so one listing never has two requests in
            // flight.
            if (!loading.value) {
                scope.launch {
                    loadSportsAddonSources(resolveAddon, source, loading, sources)
                    streams.value = sources.value
                }
            }
        }
        // The found streams are listed indented under their listing and are always selectable.
        // Newlines are replaced so the single-line Text shows the whole name on one line.
        streams.value.orEmpty().forEach { stream ->
            SourceLine(
                text = "▶ " + stream.name.replace('\n', ' '),
                detail = stream.title?.replace('\n', ' '),
                modifier = Modifier.padding(start = 16.dp),
                enabled = true,
            ) { onPlay(stream) }
        }
    }
}

/**
 * A focusable line with a white outline and raised background while focused. `enabled` is passed
 * to clickable and also mutes the title colour.
 */
@Composable
private fun SourceLine(text: String, detail: String?, modifier: Modifier, enabled: Boolean, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier
            .fillMaxWidth()
            .heightIn(min = 40.dp)
            .onFocusChanged { focused = it.isFocused }
            .border(1.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(4.dp))
            .background(if (focused) LiveColors.focusBg else Color.Transparent)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        // A disabled line shows its title in the muted colour.
        Text(text, style = LiveType.cellTitle.copy(color = if (enabled) LiveColors.fg else LiveColors.fgMute), maxLines = 1, overflow = TextOverflow.Ellipsis)
        detail?.let { Text(it, style = LiveType.bodySynopsis.copy(color = LiveColors.fgDim), maxLines = 1, overflow = TextOverflow.Ellipsis) }
    }
}

/**
 * The sports guide of live TV: the sports programmes found in the cached guide of the user's
 * channels (by group, channel and title), joined with the fixtures' artwork and broadcasters
 * (TvViewModel.loadSportsMetadata) and with the sports events of the installed addons. Rows of
 * event cards are moved through with the D-pad; selecting a card opens the event with the
 * channels that show it and its addon sources, and selecting one of those plays it.
 */
@Composable
fun SportsGuidePane(
    viewModel: TvViewModel,
    state: State<TvUiState>,
    allDisplayChannels: List<EnrichedChannel>,
    selectedProviderId: MutableState<String>,
    providerNames: Map<String, String>,
    onPlayChannel: (IptvChannel) -> Unit,
    onPlayAddon: (SportsAddonEvent, SportsAddonStream) -> Unit,
    onPlayStream: (SportsAddonStream) -> Unit,
    onDismiss: () -> Unit,
) {
    // The two repositories come from the application's Hilt singleton component and are
    // remembered, so they are fetched once per pane.
    val context = LocalContext.current
    val component = remember { (context.applicationContext as Hilt_ZenvariaApplication).generatedComponent() as SingletonCImpl }
    val sportsAddonRepository = remember { component.sportsAddonRepositoryProvider.get() }
    val sportsRepository = remember { component.sportsRepositoryProvider.get() }
    val scope = rememberCoroutineScope()
    // The pane's shared clock. The scan loop stamps it before each try and every 2 s after
    // success. It drives `now`, the row split and the card labels.
    val guideClockMillis = remember { mutableStateOf(System.currentTimeMillis()) }
    // Read when the pane composes; the scan effect below is not keyed on it, so a change to hidden
    // groups alone does not restart the scan.
    val hiddenGroups = state.value.snapshot.hiddenGroups

    val sportsEvents = remember { mutableStateOf<List<SportsGuideEvent>>(emptyList()) }
    val scanned = remember { mutableStateOf(false) }
    // Restarts when the channel snapshot reloads or the provider changes, cancelling the loop of
    // the previous run.
    LaunchedEffect(state.value.snapshot.loadedAtMs, selectedProviderId.value) {
        // A try counts only when the scan returns a non-null result and the channels were already
        // stored before it began. Otherwise it waits 2 s and tries again.
        while (true) {
            guideClockMillis.value = System.currentTimeMillis()
            // A scan that starts before the load's channels are stored (its guide is read first) is retried.
            val channelsStored = viewModel.iptvRepository.pagedChannelsReady()
            // The scan runs on the Default dispatcher, off the main thread.
            val found = withContext(Dispatchers.Default) {
                collectSportsEvents(viewModel, hiddenGroups, viewModel.lockedGroupKeys.value, allDisplayChannels, guideClockMillis, state, selectedProviderId)
            }
            // Both conditions are needed before the result is published.
            if (found != null && channelsStored) {
                sportsEvents.value = found
                // Setting `scanned` lets the empty state switch from the loading text to the empty
                // text.
                scanned.value = true
                break
            }
            delay(2_000L)
        }
        // After a successful scan the effect keeps ticking the clock every 2 s, so events move
        // between rows without a rescan. For example, a 20:00 fixture joins "Live now" at 19:45,
        // when the 15-minute lead reaches its start.
        while (true) {
            delay(2_000L)
            guideClockMillis.value = System.currentTimeMillis()
        }
    }

    val addonEvents = remember { mutableStateOf<List<SportsAddonEvent>>(emptyList()) }
    val addonsLoading = remember { mutableStateOf(true) }
    // Runs once per pane. Only addons that are both enabled and installed are loaded, and each
    // update from the load goes through refreshAddonEvents into addonEvents.
    LaunchedEffect(Unit) {
        runCatching {
            val addons = sportsAddonRepository.getInstalledAddons().first().filter { it.isEnabled && it.isInstalled }
            sportsAddonRepository.load(addons) { refreshAddonEvents(false, addonEvents, it) }
        }
        // Cleared whether the load succeeded or failed, because the artwork effect and the loading
        // text both wait on this flag.
        addonsLoading.value = false
    }

    val sportsArtwork = remember { mutableStateOf<List<SportsEventArtwork>>(emptyList()) }
    val metadata = remember { Ref.ObjectRef<Any?>() }
    // The effect returns at once while addons load. It relaunches when the flag turns false, so
    // addon posters and backgrounds are part of the artwork request.
    LaunchedEffect(addonsLoading.value) {
        if (addonsLoading.value) return@LaunchedEffect
        val addonArtwork = addonEvents.value.map { SportsEventArtwork(it.identity, it.title, it.poster, it.background, it.logo) }
        // A failure here leaves sportsArtwork as it was.
        runCatching { launchSportsArtwork(this, metadata, viewModel, addonArtwork, sportsArtwork).join() }
    }

    val broadcasterKeys = remember { mutableStateOf<Set<String>>(emptySet()) }
    val broadcastCandidates = remember { mutableStateOf<List<IptvChannel>>(emptyList()) }
    // Reruns on each new artwork list. When no broadcaster keys come out, it returns early and
    // broadcastCandidates keeps its earlier value.
    LaunchedEffect(sportsArtwork.value) {
        broadcasterKeys.value = loadBroadcasterKeys(sportsArtwork)
        if (broadcasterKeys.value.isEmpty()) return@LaunchedEffect
        val index = SportsBroadcasterIndex()
        // The index covers every stored channel label, not only the displayed channels, so a
        // broadcaster's channel can be found outside the current list.
        viewModel.iptvRepository.visitStoredChannelLabels(null) { id, name, _ -> index.add(id, name) }
        broadcastCandidates.value = withContext(Dispatchers.Default) { loadBroadcasterChannels(index, broadcasterKeys, viewModel) }
    }

    val catalogue = remember { mutableStateOf<List<SportsGuideEvent>>(emptyList()) }
    // Recomputed when the scan, the artwork, the broadcaster channels or the addon events change.
    // The clock is read at that moment rather than used as a key; later expiry is handled when the
    // rows are built.
    LaunchedEffect(sportsEvents.value, sportsArtwork.value, broadcastCandidates.value, addonEvents.value) {
        catalogue.value = withContext(Dispatchers.Default) {
            loadSportsGuideEvents(sportsEvents, sportsArtwork, broadcastCandidates, guideClockMillis, addonEvents)
        }
    }

    // Event ids whose artwork failed to load; sportsPresentationRows shows those events without
    // pictures.
    val failedArtwork = remember { mutableStateOf<Set<String>>(emptySet()) }
    val now = guideClockMillis.value
    // Recomputed on each clock tick as well, so live and upcoming rows follow the time.
    val rows = remember(catalogue.value, failedArtwork.value, now) { sportsPresentationRows(catalogue.value, now, failedArtwork.value) }
    // Maps each row id to its event ids in card order. moveTo uses it to clamp columns and to find
    // the card requester.
    val keysByRow = remember(rows) { rows.associate { row -> row.id to row.events.map { it.id } } }

    val listState = rememberLazyListState()
    val rowStates = remember { mutableStateMapOf<String, LazyListState>() }
    val cardFocus = remember { mutableStateMapOf<Pair<String, String>, FocusRequester>() }
    val navigationTarget = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val navigationJob = remember { mutableStateOf<Job?>(null) }
    val returnFocus = remember { mutableStateOf<FocusRequester?>(null) }
    val showScore = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<SportsGuideEvent?>(null) }
    // A one-slot holder rather than Compose state, so writing it from the row content does not
    // trigger recomposition.
    val focusedOrder = remember { arrayOfNulls<Pair<String, List<String>>>(1) }
    val handledFocusSignal = remember { mutableIntStateOf(0) }
    // 0 while there are no rows, 1 once there are. The flip relaunches the reveal effect below.
    val focusSignal = if (rows.isEmpty()) 0 else 1
    val firstFocus = remember { FocusRequester() }
    val headerFocus = remember { FocusRequester() }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val today = remember(now) { Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate() }
    // Start times use a 24-hour HH:mm pattern and the default time zone, matching the day label.
    val timeFormat = remember { java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()) }
    // Builds the item renderer that the LazyColumn calls for each row index. This pane fixes
    // narrow and sidebarOpen to false, and leaving the cards moves focus to the header instead of
    // a sidebar.
    val content = SportsGuideRowItemsContent(
        items = rows,
        rowStates = rowStates,
        narrow = false,
        keysByRow = keysByRow,
        cardWidth = CARD_WIDTH,
        focusSignal = focusSignal,
        onContentFocused = {},
        focusedOrder = focusedOrder,
        isRtl = isRtl,
        rows = rows,
        scope = scope,
        listState = listState,
        sidebarOpen = false,
        onOpenCategories = { runCatching { headerFocus.requestFocus() } },
        now = now,
        labelLive = stringResource(R.string.live_sports_live),
        labelOnAir = stringResource(R.string.live_sports_on_air),
        labelScheduledNow = stringResource(R.string.live_sports_scheduled_now),
        today = today,
        labelToday = stringResource(R.string.live_sports_today),
        labelTomorrow = stringResource(R.string.live_sports_tomorrow),
        timeFormat = timeFormat,
        failedArtwork = failedArtwork,
        firstFocus = firstFocus,
        cardFocus = cardFocus,
        handledFocusSignal = handledFocusSignal,
        navigationTarget = navigationTarget,
        navigationJob = navigationJob,
        categoriesFocus = headerFocus,
        returnFocus = returnFocus,
        showScore = showScore,
        selected = selected,
    )
    // Runs again when rows first appear or all disappear, and hands the first card's requester to
    // revealFirstFocus.
    LaunchedEffect(focusSignal, rows.isEmpty()) { handledFocusSignal.revealFirstFocus(focusSignal, rows, false, firstFocus) }
    // The header takes focus when the pane opens, before any card exists.
    LaunchedEffect(Unit) { requestInitialFocus(headerFocus) }

    // Active only while no details are open; with the dialog up, back is handled by the dialog's
    // dismiss callback.
    BackHandler(enabled = selected.value == null, onBack = onDismiss)
    Column(Modifier.fillMaxSize().background(LiveColors.PanelDeep).padding(top = 16.dp)) {
        var headerFocused by remember { mutableStateOf(false) }
        // The focusable title acts as the pane's header. Its key handler is built from the same
        // navigation state as moveTo, so D-pad presses move from it into the cards. Selecting it
        // closes the pane.
        Text(
            stringResource(R.string.live_sports_guide),
            style = LiveType.catLabel.copy(color = if (headerFocused) Color.Black else LiveColors.fg, fontSize = LiveType.catLabel.fontSize * 1.4f),
            modifier = Modifier
                .padding(horizontal = 18.dp, vertical = 6.dp)
                .focusRequester(headerFocus)
                .onFocusChanged { headerFocused = it.isFocused }
                .onPreviewKeyEvent(sportsGuideKeyHandler(rows, keysByRow, cardFocus, scope, navigationJob, navigationTarget, listState, rowStates))
                .background(if (headerFocused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
                .clickable(onClick = onDismiss)
                .padding(horizontal = 10.dp, vertical = 4.dp),
        )
        // Shows the loading text while the scan or the addon load is still running, even with no
        // rows so far. The empty text appears only after both have finished without events.
        when {
            rows.isEmpty() && (!scanned.value || addonsLoading.value) ->
                Text(stringResource(R.string.live_sports_loading), style = LiveType.catLabel.copy(color = LiveColors.fgDim), modifier = Modifier.padding(18.dp))
            rows.isEmpty() ->
                Text(stringResource(R.string.live_sports_empty), style = LiveType.catLabel.copy(color = LiveColors.fgDim), modifier = Modifier.padding(18.dp))
            else -> LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by their ids, such as "live" or "sport:FOOTBALL", so the clock's
                // recompositions keep each row's list state.
                items(rows.size, key = { rows[it].id }) { index -> content(this, index) }
            }
        }
    }

    // Remembered, so the resolver handed to the details keeps one identity across recompositions.
    val resolveRef = remember { ResolveSportsStreamsRef(sportsAddonRepository) }
    val resolveAddon: suspend (SportsAddonEvent) -> List<SportsAddonStream> = { event -> resolveRef.invoke(event) }
    // The details take a fresh current time each time they compose, not the 2-second guide clock.
    selected.value?.let { event ->
        SportsEventDetails(
            event = event,
            now = System.currentTimeMillis(),
            providerNames = providerNames,
            resolveAddon = resolveAddon,
            resolvePlayback = { sportsRepository.resolvePlayback(it.identity, it.title, it.addonSources.orEmpty(), System.currentTimeMillis()) },
            onPlayChannel = onPlayChannel,
            onPlayAddon = onPlayAddon,
            onPlayStream = { source ->
                onPlayStream(SportsAddonStream(source.name, source.url!!, source.behaviorHints?.headers.orEmpty(), false, source.title))
            },
            selected = selected,
        )
    }
    // Keyed on a boolean, so the effect runs on each open and close. Only on close does it return
    // focus to returnFocus, when that is set.
    LaunchedEffect(selected.value == null) {
        if (selected.value == null) returnFocus.value?.let { requester -> requestInitialFocus(requester) }
    }
}

/**
 * The event opened from a card: the channels that show it, the streams found for it (provider
 * VOD entries and its addon listings' streams, resolved when it opens), then its addon sources.
 */
@Composable
private fun SportsEventDetails(
    event: SportsGuideEvent,
    now: Long,
    providerNames: Map<String, String>,
    resolveAddon: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    resolvePlayback: suspend (SportsGuideEvent) -> List<StreamSource>,
    onPlayChannel: (IptvChannel) -> Unit,
    onPlayAddon: (SportsAddonEvent, SportsAddonStream) -> Unit,
    onPlayStream: (StreamSource) -> Unit,
    selected: MutableState<SportsGuideEvent?>,
) {
    // A new requester for each event opened.
    val initialFocus = remember(event.id) { FocusRequester() }
    // The guide's channels come first, then the broadcaster channels, with each id listed once.
    val channels = remember(event) { (event.channels + event.possibleChannels).distinctBy { it.id } }
    // Ids that only the broadcaster match supplies. A channel that is also a guide channel is not
    // counted here.
    val possibleIds = remember(event) { HashSet(event.possibleChannels.map { it.id } - event.channels.map { it.id }.toSet()) }
    // Channels can be opened only while the event is on air or inside its scheduled-now window,
    // the same rule availableChannels uses.
    val canOpenChannel = event.isOnAir(now) || event.isScheduledNow(now)
    val addonSources = event.addonSources.orEmpty()
    // Resolved once per opened event.
    val playback = remember(event.id) { mutableStateOf<List<StreamSource>>(emptyList()) }
    LaunchedEffect(event.id) {
        // Cancellation is rethrown so closing the dialog stops the lookup. Any other failure gives
        // an empty list, and the streams section is left out.
        playback.value = try {
            resolvePlayback(event)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
    }
    // The item renderer for the addon-source rows, built with the same channels, focus requester
    // and open rule as the channel rows.
    val sourceContent = SportsGuideEventsItemContent(addonSources, canOpenChannel, now, resolveAddon, channels, event, initialFocus, onPlayAddon, selected)
    Dialog(onDismissRequest = SportsGuideDismissRef(selected)) {
        Column(
            Modifier.width(560.dp).background(LiveColors.panelRaised, RoundedCornerShape(12.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(event.title, style = LiveType.catLabel.copy(color = LiveColors.fg, fontSize = LiveType.catLabel.fontSize * 1.3f))
            // Competition, when known, followed by the start–end clock range.
            Text(
                listOfNotNull(event.competition, "${formatClock(event.startUtcMillis)}–${formatClock(event.endUtcMillis)}").joinToString(" · "),
                style = LiveType.bodySynopsis.copy(color = LiveColors.fgDim),
            )
            // Capped at 360 dp; the lists scroll inside it.
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                // Each section appears only when it has entries, in this order: channels, then
                // streams, then addon sources.
                if (channels.isNotEmpty()) {
                    item(key = "channels") {
                        Text(stringResource(R.string.live_sports_channels), style = LiveType.badge.copy(color = LiveColors.fgMute), modifier = Modifier.padding(top = 4.dp))
                    }
                    // The "channel:", "stream:" and "source:" prefixes keep keys unique across the
                    // three sections of one LazyColumn.
                    items(channels.size, key = { "channel:" + channels[it].id }) { index ->
                        val channel = channels[index]
                        SportsGuideRowContent(
                            index, channel, false, initialFocus, canOpenChannel, event, possibleIds,
                            { picked -> PlayChannelAction(event, possibleIds, picked, onPlayChannel, selected).invoke() },
                            providerNames, selected,
                        )
                    }
                }
                if (playback.value.isNotEmpty()) {
                    item(key = "streams") {
                        Text(stringResource(R.string.live_sports_streams), style = LiveType.badge.copy(color = LiveColors.fgMute), modifier = Modifier.padding(top = 8.dp))
                    }
                    items(playback.value.size, key = { "stream:" + playback.value[it].url }) { index ->
                        val source = playback.value[index]
                        // The dialog is closed before playback starts.
                        SourceLine(source.name.replace('\n', ' '), source.addonName, Modifier, enabled = true) {
                            selected.value = null
                            onPlayStream(source)
                        }
                    }
                }
                if (addonSources.isNotEmpty()) {
                    item(key = "sources") {
                        Text(stringResource(R.string.live_sports_addon_sources), style = LiveType.badge.copy(color = LiveColors.fgMute), modifier = Modifier.padding(top = 8.dp))
                    }
                    // Builds each source row's key from its listing key.
                    val sourceKey = SportsGuideEventsKey({ "source:" + (it as SportsAddonEvent).key }, addonSources)
                    items(
                        addonSources.size,
                        key = { sourceKey(it)!! },
                        contentType = SportsGuideEventsContentType(SportsGuideEventsNullKey, addonSources),
                    ) { index -> sourceContent(this, index) }
                }
            }
        }
    }
    // Asks for focus on this event's initial requester, the one handed to the channel rows and the
    // source content, after the dialog has composed.
    LaunchedEffect(event.id) { requestInitialFocus(initialFocus) }
}
