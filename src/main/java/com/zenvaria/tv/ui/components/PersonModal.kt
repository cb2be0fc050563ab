/*
 * Shows a full-screen dimmed modal with a cast member's photo, facts, biography and known-for row,
 * plus the landscape card used for that row on non-touch devices. The focused title index lives in
 * an int state keyed on the person id, so it resets to 0 when another person loads. That state is
 * handed both to the remembered key handler and to the row's item content. An effect scrolls the
 * non-touch row to follow it. On touch devices the row scrolls freely and its items are built with
 * onMediaClick. While the person is null, only a placeholder box is shown, with a spinner while
 * loading.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails
import com.zenvaria.tv.ui.skin.ArvioSkin
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.LocalDeviceType

/** The default title listener: a chosen title is dropped. */
fun mediaTypeAction(mediaType: MediaType, id: Int): Any = Unit

/** The item key of a known-for title: its type and id, which stay unique across movies and shows. */
private val knownForKey: (Int, Any?) -> Any? = { index, item ->
    (item as? MediaItem)?.let { "${it.mediaType}_${it.id}" } ?: index
}

/**
 * A cast member's page over the screen: photo, name, biography and the titles they are known for.
 * On a TV the modal holds focus: Left/Right walk the known-for row, Enter opens the focused title
 * through [onMediaClick], Back calls [onClose]. On touch devices a title is tapped.
 */
@Composable
fun PersonModal(
    visible: Boolean,
    person: PersonDetails?,
    isLoading: Boolean,
    onClose: () -> Unit,
    onMediaClick: (MediaType, Int) -> Unit = ::mediaTypeAction,
) {
    // Returning early drops every remembered value, so reopening the modal starts at index 0, gets
    // a fresh list state and requests focus again.
    if (!visible) return
    val isTouch = LocalDeviceType.current.isTouchDevice
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Keyed on the person id: a different person resets the focus to the first title, while
    // recompositions for the same person keep it.
    val focusedKnownForIndex = remember(person?.id) { mutableIntStateOf(0) }
    val modalFocusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()
    // A null person or missing list becomes an empty list, so the size checks below need no null
    // handling.
    val knownFor = person?.knownFor.orEmpty()
    // The handler is rebuilt whenever the person, layout direction or either callback changes, so
    // it never holds a stale person or callback.
    val keyHandler = remember(person, isRtl, onClose, onMediaClick) {
        PersonModalKeyHandler(onClose, isRtl, person, focusedKnownForIndex, onMediaClick)
    }

    // Runs each time the modal enters composition and pulls focus onto the modal box, so its key
    // listener receives key events.
    LaunchedEffect(Unit) { requestModalFocus(modalFocusRequester) }
    // Restarts whenever the focused index or the list length changes. Touch devices and empty
    // lists are skipped because those rows are not driven by the index.
    LaunchedEffect(focusedKnownForIndex.intValue, knownFor.size) {
        if (!isTouch && knownFor.isNotEmpty()) scrollKnownForToFocus(listState, focusedKnownForIndex)
    }

    // The focus requester and key listener come before focusable in the chain, so they attach to
    // the focus target it creates and key events reach the listener.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.75f))
            .focusRequester(modalFocusRequester)
            .onKeyEvent { keyHandler(it) }
            .focusable()
            .testTag("person_modal"),
        contentAlignment = Alignment.Center,
    ) {
        // The card takes 86% of the screen width and lets its content decide the height.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.86f)
                .background(BackgroundDark, RoundedCornerShape(20.dp))
                .padding(28.dp),
        ) {
            // Without a person, the card holds only a 200 dp box with a spinner while loading, and
            // return@Column skips the rest of the column.
            if (person == null) {
                Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                    if (isLoading) LoadingIndicator(size = 40.dp, color = ArvioSkin.colors.accent)
                }
                return@Column
            }
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // The 120 dp portrait frame at 2:3 keeps its size, with a surface-colour
                // placeholder when there is no photo path.
                Box(
                    modifier = Modifier
                        .width(120.dp)
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(ArvioSkin.colors.surface),
                ) {
                    if (!person.profilePath.isNullOrBlank()) {
                        AsyncImage(
                            model = person.profilePath,
                            contentDescription = person.name,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(text = person.name, style = ZenvariaTypography.heroTitle, color = TextPrimary, maxLines = 1)
                    // Birthday and place of birth are joined when present, and nulls and blank
                    // strings are dropped. A birthday with no birthplace shows the date alone, and
                    // with neither the line is hidden.
                    val facts = listOfNotNull(person.birthday, person.placeOfBirth).filter { it.isNotBlank() }
                    if (facts.isNotEmpty()) {
                        Text(text = facts.joinToString(" · "), style = ZenvariaTypography.caption, color = TextSecondary)
                    }
                    // The biography is cut to six lines with an ellipsis and is omitted entirely
                    // when blank.
                    if (person.biography.isNotBlank()) {
                        Text(
                            text = person.biography,
                            style = ZenvariaTypography.body,
                            color = TextSecondary,
                            maxLines = 6,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // The whole known-for section, header and spacers included, is left out when the list
            // is empty.
            if (knownFor.isNotEmpty()) {
                Spacer(Modifier.height(20.dp))
                Text(text = stringResource(R.string.person_known_for), style = ZenvariaTypography.sectionTitle, color = TextPrimary)
                Spacer(Modifier.height(10.dp))
                // Both row variants share this content-type lambda, which is rebuilt only when the
                // list changes.
                val contentType = remember(knownFor) { PersonModalContentType(knownFor) }
                if (isTouch) {
                    // On touch devices the row has its own default scroll state and scrolls
                    // freely. Item keys fall back to the index when the key lambda returns null.
                    val itemKey = remember(knownFor) { MobilePersonItemKey(knownForKey, knownFor) }
                    val itemContent = remember(knownFor, onMediaClick) { MobilePersonItemContent(knownFor, onMediaClick) }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(knownFor.size, key = { index -> itemKey(index) ?: index }, contentType = contentType) { index -> itemContent(this, index) }
                    }
                } else {
                    // Off touch, the row uses the shared listState that the effect above scrolls.
                    // userScrollEnabled is false, so only the focused index moves it.
                    val itemKey = remember(knownFor) { PersonModalItemKey(knownForKey, knownFor) }
                    // The item content receives the index state itself rather than its value, so
                    // it reads the current focus on each recomposition.
                    val itemContent = remember(knownFor) { PersonModalKnownForItem(knownFor, focusedKnownForIndex) }
                    LazyRow(
                        state = listState,
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        contentPadding = PaddingValues(vertical = 6.dp),
                        userScrollEnabled = false,
                    ) {
                        items(knownFor.size, key = { index -> itemKey(index) ?: index }, contentType = contentType) { index -> itemContent(this, index) }
                    }
                }
            }
        }
    }
}

/** A landscape known-for card; the focused one is outlined and its title brightened. */
@Composable
fun HorizontalKnownForCard(item: MediaItem, isFocused: Boolean) {
    // One shape serves the clip, the background and the focus border, so all three follow the same
    // corners.
    val shape = RoundedCornerShape(ArvioSkin.radius.md)
    // The card is a fixed 220 dp wide, and its test tag uses the same type-and-id pair as the list
    // key.
    Column(modifier = Modifier.width(220.dp).testTag("known_for_${item.mediaType}_${item.id}")) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(shape)
                .background(ArvioSkin.colors.surface)
                .then(if (isFocused) Modifier.border(2.5.dp, ArvioSkin.colors.focusOutline, shape) else Modifier),
        ) {
            // The backdrop is preferred, and the poster image is used only when the backdrop is
            // null. A blank backdrop does not fall back to the image; it shows no artwork.
            val artwork = (item.backdrop ?: item.image).takeIf { it.isNotBlank() }
            if (artwork != null) {
                AsyncImage(model = artwork, contentDescription = item.title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
        }
        Spacer(Modifier.size(6.dp))
        // The focused title uses the primary text colour, and the others are muted.
        Text(
            text = item.title,
            style = ArvioSkin.typography.cardTitle,
            color = if (isFocused) ArvioSkin.colors.textPrimary else ArvioSkin.colors.textMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
