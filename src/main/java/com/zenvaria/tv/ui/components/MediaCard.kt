/*
 * Renders the TV UI's media cards with Jetpack Compose and Coil: a featured card that plays a
 * trailer, a general media card, a 2:3 poster card, and a skeleton placeholder that the last two
 * show for placeholder items. MediaCard picks an artwork URL from the item's status prefix,
 * orientation and continue-watching flag, and swaps it on focus or selection. It then builds a
 * remembered ImageRequest whose cache key includes the pixel size. Two MutableState flags, keyed
 * on that request, record the load outcome: the AsyncImage success callback and
 * mediaCardOnImageError set them, and they decide whether the fallback gradient and title text
 * stay drawn. Focus reported by ArvioFocusableSurface feeds back into each card to expand it,
 * raise it, and show or brighten its text.
 */
package com.zenvaria.tv.ui.components

import android.graphics.PixelFormat
import android.os.SystemClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CollectionGroupKind
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.skin.ArvioFocusableSurface
import com.zenvaria.tv.ui.skin.ArvioSkin
import com.zenvaria.tv.ui.skin.rememberArvioCardShape
import com.zenvaria.tv.util.LocalDeviceType
import com.zenvaria.tv.util.TmdbImageSizing
import kotlin.math.abs

/**
 * A dark two-stop gradient that runs from top-left to bottom-right. MediaCard and PosterCard share
 * it as the background while artwork is missing or still loading. It is held at file level, so it
 * is built once rather than on every recomposition.
 */
private val missingArtworkBrush = Brush.linearGradient(listOf(Color(0xFF1F2333), Color(0xFF0D0D14)))

/**
 * Featured media card: shows backdrop artwork and plays the trailer once the card
 * has reached its expanded width.
 */
@Composable
fun FeaturedMediaCard(
    item: MediaItem,
    widthDp: Dp,
    heightDp: Dp,
    trailerUrl: String?,
    startDelayMs: Long,
    volume: Float,
    onClick: () -> Unit,
    expandedWidthDp: Dp = widthDp,
    startAtElapsedRealtimeMs: Long? = null
) {
    // Density is read here so that dp sizes can be turned into pixel sizes for the image slot.
    val density = LocalDensity.current
    // The image is sized for the expanded width, not the current width, so the URL stays the same
    // while the card animates its width. The height is width × 0.5625, which is a 16:9 slot. For
    // example, 400dp at density 2 gives a 800×450 px slot. A blank source gives null, and then no
    // artwork image is composed.
    val artworkUrl = remember(item.backdrop, item.image, expandedWidthDp, density) {
        (item.backdrop ?: item.image)
            .takeIf { it.isNotBlank() }
            ?.let { source ->
                TmdbImageSizing.forSlot(
                    source,
                    density.run { expandedWidthDp.roundToPx() },
                    density.run { (expandedWidthDp * 0.5625f).roundToPx() },
                    TmdbImageSizing.Kind.BACKDROP
                )
            }
    }

    // The medium skin radius is remembered as the shape for both the surface outline and its clip.
    val shape = rememberArvioCardShape(ArvioSkin.radius.md)
    // A start time on the elapsed-realtime clock overrides the fixed delay.
    val trailerDelayMs = remember(item.id, item.mediaType, trailerUrl) {
        // Only the item id, media type and trailer URL key this remember, so elapsedRealtime is
        // read once per item and trailer. Later recompositions reuse that delay instead of
        // shrinking it. A change to startDelayMs or to the start time alone also reuses the
        // earlier value. For example, a target 5000 ms ahead gives 5000, and a target already in
        // the past is clamped to 0.
        if (startAtElapsedRealtimeMs == null) {
            // With no shared start time, each card waits its own fixed delay before the trailer
            // starts.
            startDelayMs
        } else {
            (startAtElapsedRealtimeMs - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        }
    }
    // The trailer only plays once the card has grown to its expanded width.
    val isAtExpandedWidth = abs((widthDp - expandedWidthDp).value) < 0.5f
    // The card is sized exactly to widthDp × heightDp. The test tag joins the media type and id,
    // so two items with the same id but different types still get distinct tags.
    ArvioFocusableSurface(
        onClick = onClick,
        modifier = Modifier
            .size(widthDp, heightDp)
            .testTag("home_trailer_card_${item.mediaType}_${item.id}"),
        shape = shape,
        borderWidth = 2.5.dp,
        focusedScale = 1f,
        pressedScale = 0.97f,
        color = Color(0xFF1A1A1A),
        focusOutlineColor = ArvioSkin.colors.focusOutline,
        elevateOnFocus = false,
        animateFocus = false,
        isSelected = true
    ) { _ ->
        if (artworkUrl != null) {
            // This is drawn first, so the trailer and the gradient below paint over it while the
            // backdrop shows through until the trailer covers it.
            AsyncImage(
                model = artworkUrl,
                contentDescription = item.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }

        // The half-dp tolerance absorbs float drift from width animation. For example, 399.7dp
        // against 400dp counts as expanded, but 399dp does not. When the width moves out of range,
        // TrailerPlayer leaves the composition.
        if (trailerUrl != null && isAtExpandedWidth) {
            TrailerPlayer(
                trailerUrl,
                Modifier.fillMaxSize(),
                trailerDelayMs,
                volume
            )
        }

        // The top 55% stays clear. The bottom fades to 85% black so the white title stays legible
        // over bright artwork or video.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.55f to Color.Transparent,
                        1f to Color.Black.copy(alpha = 0.85f)
                    )
                )
        )

        // Bottom-left overlay title
        Text(
            text = item.title,
            style = ArvioSkin.typography.cardTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            color = Color.White,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 10.dp, vertical = 8.dp)
        )
    }
}

/**
 * A general card for landscape or portrait artwork. Placeholder items go straight to
 * PlaceholderCard. Otherwise the item's status prefix marks it as a collection, a service
 * collection or an IPTV channel, and that choice sets the artwork source, scaling, padding,
 * overlays and fallback text. Focus or selection expands the card: it may swap to a backdrop,
 * raise its zIndex, strengthen the title overlay and brighten the title below. Continue-watching
 * cards add a progress bar, a time or new-episode badge, a remaining-episodes count and a
 * next-episode marker.
 */
@Composable
fun MediaCard(
    item: MediaItem,
    widthDp: Dp = 280.dp,
    isLandscape: Boolean = true,
    logoUrl: String? = null,
    focusedBackdropUrl: String? = null,
    swapBackdropOnFocus: Boolean = true,
    elevateOnFocus: Boolean = true,
    showLogo: Boolean = true,
    raiseOnFocus: Boolean = true,
    isContinueWatching: Boolean = false,
    showTitle: Boolean = true,
    showSubtitle: Boolean = true,
    titleMaxLines: Int = 1,
    titleMinLines: Int = 1,
    subtitleMaxLines: Int = 1,
    isSelected: Boolean = false,
    focusedScale: Float = 1.045f,
    animateFocus: Boolean = true,
    onFocus: () -> Unit = {},
    onClick: () -> Unit = {},
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    imagePainter: Painter? = null,
    heightDp: Dp? = null
) {
    // This returns before any remember or state below is created, so placeholder items hold no
    // focus or image-load state.
    if (item.isPlaceholder) {
        // The placeholder takes only the width, orientation and text flags; heightDp is not passed
        // to it.
        PlaceholderCard(
            widthDp = widthDp,
            isLandscape = isLandscape,
            showText = showTitle,
            showSubtitle = showSubtitle,
            modifier = modifier
        )
        return
    }

    // Set only by the surface's onFocusChanged. Combined with isSelected, it makes isExpanded,
    // which drives the backdrop swap, zIndex, overlay strength and title colour.
    var isFocused by remember { mutableStateOf(false) }
    val isExpanded = isSelected || isFocused
    // On touch devices, image crossfades are turned on, the title below is set to 14sp, and
    // artwork is never marked opaque, so the fallback stays composed behind it.
    val isTouch = LocalDeviceType.current.isTouchDevice
    // Width divided by height: about 1.78 for landscape and about 0.67 for portrait. It sets both
    // the requested pixel height and the slot's aspect ratio.
    val aspectRatio = if (isLandscape) 16f / 9f else 2f / 3f
    // All three kinds come from prefixes of item.status. A null status counts as none of them.
    val isCollection = item.status?.startsWith("collection:") == true
    val isIptv = item.status?.startsWith("iptv:") == true
    // A service collection needs both the status prefix and an image hosted on image.tmdb.org.
    // Such artwork is fitted with wide padding, and it never shows the fallback title.
    val isServiceCollection = item.status?.startsWith("collection:collection_service_") == true &&
        item.image.startsWith("https://image.tmdb.org/")

    // Episode stills are only used for landscape continue-watching cards.
    val episodeStill = item.episodeStill?.takeIf { isContinueWatching && isLandscape && it.isNotBlank() }
    // Collections prefer the image, then the backdrop. Landscape cards prefer the episode still,
    // then the backdrop, then the image. Portrait cards use only the image. For example, a
    // landscape continue-watching card with a still shows the still even when a backdrop exists. A
    // blank choice gives null.
    val artworkUrl: String? = when {
        isCollection -> item.image.takeIf { it.isNotBlank() } ?: item.backdrop?.takeIf { it.isNotBlank() }
        isLandscape -> (episodeStill ?: item.backdrop ?: item.image).takeIf { it.isNotBlank() }
        else -> item.image.takeIf { it.isNotBlank() }
    }
    // A caller-supplied focus backdrop takes priority over every other swap source.
    val focusedBackdrop = focusedBackdropUrl?.takeIf { it.isNotBlank() }
    // A collection's backdrop is used as a swap source only when it differs from its image,
    // because swapping to the same URL would only rebuild the request.
    val collectionBackdrop = if (isCollection) {
        item.backdrop?.takeIf { it.isNotBlank() && it != item.image }
    } else {
        null
    }
    // Sports collections keep the title below the card instead of the overlay.
    val isSportsCollection = item.status?.startsWith("collection:sports_collection:") == true
    // When the overlay shows the title, the title under the card is skipped, so the title appears
    // only once.
    val showTitleOverlay = isCollection && showTitle && !isSportsCollection
    // Genre collections get a larger overlay anchored bottom-left; other collections get one
    // anchored top-left.
    val isGenre = item.collectionGroup == CollectionGroupKind.GENRE
    // For example, a focused collection with no focus backdrop and a distinct backdrop shows the
    // backdrop, and shows its image again when unfocused. Each swap changes the request key, which
    // rebuilds the request and resets both load flags.
    val displayUrl = if (isExpanded && swapBackdropOnFocus) {
        focusedBackdrop ?: collectionBackdrop ?: artworkUrl
    } else {
        artworkUrl
    }

    val cardShape = rememberArvioCardShape(ArvioSkin.radius.md)
    val context = LocalContext.current
    val density = LocalDensity.current
    // Only whether a painter exists matters to the request, because the request is null whenever a
    // painter is supplied; the Boolean therefore serves as the remember key.
    val hasPainter = imagePainter != null
    // For example, 280dp at density 2 gives 560 px wide; landscape gives 560 / 1.778 = 315 px
    // high, and portrait gives 560 / 0.667 = 840 px.
    val imageRequest = remember(displayUrl, item.backdrop, widthDp, aspectRatio, isTouch, isIptv, isCollection, hasPainter) {
        if (displayUrl != null && imagePainter == null) {
            val widthPx = density.run { widthDp.roundToPx() }
            // Clamping to at least 1 keeps the requested size positive when the width rounds to
            // zero.
            val heightPx = (widthPx / aspectRatio).toInt().coerceAtLeast(1)
            // Collection and IPTV artwork are used as-is; TMDB artwork is resized for the slot.
            val url = if (!isCollection && !isIptv) {
                // The artwork kind is chosen from the display URL, the item's backdrop and the
                // orientation, so the same item can be sized as a poster or as a backdrop.
                TmdbImageSizing.forSlot(
                    displayUrl,
                    widthPx,
                    heightPx,
                    TmdbImageSizing.cardArtworkKind(displayUrl, item.backdrop, isLandscape)
                )
            } else {
                // An IPTV logo or collection artwork is requested at its original URL.
                displayUrl
            }
            // The pixel size is part of the key, so the same URL at two card sizes gets separate
            // memory-cache entries. The IPTV suffix keeps fitted logo bitmaps apart from filled
            // ones. For example: url|560x315|channel-logo. Using it as the placeholder key lets a
            // cached bitmap show at once while the request runs.
            val cacheKey = url + "|" + widthPx + "x" + heightPx + (if (isIptv) "|channel-logo" else "")
            // IPTV logos use Scale.FIT so the whole logo stays in bounds; other artwork fills the
            // slot. Crossfade runs only on touch devices for non-IPTV images.
            ImageRequest.Builder(context)
                .data(url)
                .size(widthPx, heightPx)
                .scale(if (isIptv) Scale.FIT else Scale.FILL)
                .precision(Precision.INEXACT)
                .allowHardware(true)
                .memoryCacheKey(cacheKey)
                .placeholderMemoryCacheKey(cacheKey)
                .crossfade(if (isTouch && !isIptv) 250 else 0)
                .build()
        } else {
            // With a painter supplied or no URL, no request is built, and the painter branch or
            // the fallback box draws instead.
            null
        }
    }
    // Both flags are keyed on the request, so each new request starts with the fallback visible
    // and no logo failure. They are kept as MutableState objects so they can be handed to
    // mediaCardOnImageError, and they are also delegated for local reads and writes.
    val iptvLogoFailedState = remember(imageRequest) { mutableStateOf(false) }
    val artworkOpaqueState = remember(imageRequest) { mutableStateOf(false) }
    var iptvLogoFailed by iptvLogoFailedState
    var artworkOpaque by artworkOpaqueState

    // IPTV cards never request a logo, and showLogo set to false suppresses it for all others.
    val logoSource = if (showLogo && !isIptv) logoUrl else null
    // Logos are requested at a fixed 220×64 dp box, whatever the card width. A null or blank
    // source gives no request.
    val logoRequest = remember(logoSource, isTouch) {
        val logoWidthPx = density.run { 220.dp.roundToPx() }.coerceAtLeast(1)
        val logoHeightPx = density.run { 64.dp.roundToPx() }.coerceAtLeast(1)
        if (logoSource != null && logoSource.isNotBlank()) {
            val cacheKey = "$logoSource|${logoWidthPx}x$logoHeightPx"
            ImageRequest.Builder(context)
                .data(logoSource)
                .size(logoWidthPx, logoHeightPx)
                .precision(Precision.INEXACT)
                .allowHardware(true)
                .memoryCacheKey(cacheKey)
                .placeholderMemoryCacheKey(cacheKey)
                .crossfade(if (isTouch) 200 else 0)
                .build()
        } else {
            null
        }
    }
    val overlayBrush: Brush? = null

    // Raising the zIndex of an expanded card lets it, once scaled by focusedScale, draw over its
    // neighbours in the same parent.
    Column(
        modifier = modifier
            .width(widthDp)
            .zIndex(if (isExpanded && raiseOnFocus) 1f else 0f)
    ) {
        // Focus loss only updates isFocused, while focus gain also calls onFocus. An explicit
        // heightDp replaces the aspect-ratio sizing.
        ArvioFocusableSurface(
            onClick = onClick,
            onFocusChanged = { focused ->
                isFocused = focused
                if (focused) {
                    onFocus()
                }
            },
            onLongClick = onLongClick,
            modifier = Modifier
                .fillMaxWidth()
                .then(if (heightDp != null) Modifier.height(heightDp) else Modifier.aspectRatio(aspectRatio)),
            shape = cardShape,
            color = ArvioSkin.colors.surface,
            focusedScale = focusedScale,
            pressedScale = 0.97f,
            borderWidth = 2.5.dp,
            focusOutlineColor = ArvioSkin.colors.focusOutline,
            focusGlowAlpha = 0.5f,
            showFocusGlow = true,
            elevateOnFocus = elevateOnFocus,
            animateFocus = animateFocus,
            isSelected = isSelected
        ) { _ ->
            Box(modifier = Modifier.fillMaxSize()) {
                // Fallback background until opaque artwork has loaded
                if (!artworkOpaque && imagePainter == null) {
                    // IPTV cards use the plain surface colour so a fitted logo sits on a flat
                    // background; other cards use the dark gradient.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .then(
                                if (isIptv) {
                                    Modifier.background(ArvioSkin.colors.surface)
                                } else {
                                    Modifier.background(missingArtworkBrush)
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The fallback title never shows for service collections. For IPTV it
                        // shows only when there is no request or the logo has failed. For other
                        // cards it shows whenever the artwork has not been marked opaque.
                        if (!isServiceCollection && (!isIptv || imageRequest == null || iptvLogoFailed)) {
                            // Custom collections that already show the title overlay skip this
                            // text, so the name is not printed twice.
                            if (!(showTitleOverlay && item.status?.startsWith("collection:custom_") == true)) {
                                Text(
                                    text = item.title,
                                    modifier = Modifier.padding(horizontal = 10.dp),
                                    color = Color.White.copy(alpha = 0.72f),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 3,
                                    style = ArvioSkin.typography.cardTitle
                                )
                            }
                        }
                    }
                }

                // A supplied painter takes precedence over the request and is drawn cropped, with
                // no load tracking.
                if (imagePainter != null) {
                    Image(
                        painter = imagePainter,
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else if (imageRequest != null) {
                    // Regular artwork is cropped to fill the slot. IPTV logos and service
                    // collections are fitted inside padding instead. For example, at 280dp a
                    // service collection gets 61.6dp of horizontal padding and 24dp of vertical
                    // padding. A landscape IPTV card gets 28dp horizontally and about 18.9dp
                    // vertically.
                    val contentScale = if (!isIptv && !isServiceCollection) ContentScale.Crop else ContentScale.Fit
                    val imageModifier = Modifier
                        .fillMaxSize()
                        .then(
                            when {
                                isServiceCollection -> Modifier.padding(
                                    horizontal = widthDp * 0.22f,
                                    vertical = 24.dp
                                )
                                isIptv -> Modifier.padding(
                                    horizontal = widthDp * 0.1f,
                                    vertical = (widthDp / aspectRatio) * 0.12f
                                )
                                else -> Modifier
                            }
                        )
                    // A successful load removes the fallback layer only for non-touch, non-IPTV
                    // artwork whose drawable reports PixelFormat.OPAQUE. Translucent images keep
                    // the fallback drawn underneath them.
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = item.title,
                        modifier = imageModifier,
                        onSuccess = { success ->
                            if (isIptv) {
                                // A logo that loads after an earlier failure hides the fallback
                                // channel name again.
                                iptvLogoFailed = false
                            }
                            artworkOpaque = !isTouch && !isIptv &&
                                success.result.drawable.opacity == PixelFormat.OPAQUE
                        },
                        onError = { error -> mediaCardOnImageError(isIptv, artworkOpaqueState, iptvLogoFailedState, error) },
                        contentScale = contentScale
                    )
                }

                if (overlayBrush != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(overlayBrush)
                    )
                }

                // For example, an expanded genre card gets a 0.72 black backing with a 1dp border
                // at 0.9 alpha. An unexpanded non-genre card gets 0.52 backing with a 1dp border
                // at 0.28 alpha.
                if (showTitleOverlay) {
                    Box(
                        modifier = Modifier
                            .align(if (isGenre) Alignment.BottomStart else Alignment.TopStart)
                            .padding(
                                start = 12.dp,
                                top = 12.dp,
                                end = 12.dp,
                                bottom = if (isGenre) 14.dp else 12.dp
                            )
                            .clip(RoundedCornerShape(if (isGenre) 12.dp else 10.dp))
                            .background(
                                Color.Black.copy(
                                    alpha = if (isExpanded) {
                                        if (isGenre) 0.72f else 0.62f
                                    } else {
                                        if (isGenre) 0.58f else 0.52f
                                    }
                                )
                            )
                            .border(
                                if (isExpanded) {
                                    if (isGenre) 1.dp else 1.5.dp
                                } else {
                                    1.dp
                                },
                                Color.White.copy(alpha = if (isExpanded) 0.9f else 0.28f),
                                RoundedCornerShape(if (isGenre) 12.dp else 10.dp)
                            )
                            .padding(
                                horizontal = if (isGenre) 12.dp else 10.dp,
                                vertical = if (isGenre) 8.dp else 7.dp
                            )
                    ) {
                        // The font is 18sp for landscape genre cards, 15sp for other landscape
                        // cards and 14sp for portrait cards.
                        Text(
                            text = item.title,
                            color = Color.White.copy(alpha = 0.98f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ArvioSkin.typography.cardTitle.copy(
                                fontSize = if (isGenre && isLandscape) {
                                    18.sp
                                } else if (isLandscape) {
                                    15.sp
                                } else {
                                    14.sp
                                }
                            )
                        )
                    }
                }

                // Only landscape, non-collection cards with a logo request draw the logo. Here it
                // sits bottom-left, fitted within 52% of the card width and 48dp of height.
                if (logoRequest != null && isLandscape && !isCollection) {
                    val logoAlignment = if (isLandscape) Alignment.BottomStart else Alignment.BottomCenter
                    AsyncImage(
                        model = logoRequest,
                        contentDescription = stringResource(R.string.component_media_logo, item.title),
                        modifier = Modifier
                            .align(logoAlignment)
                            .fillMaxWidth(if (!isLandscape) 0.74f else 0.52f)
                            .height(if (isLandscape) 48.dp else 42.dp)
                            .padding(
                                start = if (isLandscape) 10.dp else 0.dp,
                                end = if (isLandscape) 0.dp else 8.dp,
                                bottom = if (isLandscape) 18.dp else 12.dp
                            ),
                        alignment = logoAlignment,
                        contentScale = ContentScale.Fit
                    )
                }

                // A small green check in the bottom-right corner marks watched items.
                if (item.isWatched) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 6.dp, bottom = 6.dp)
                            .size(14.dp)
                            .background(ArvioSkin.colors.watchedGreen.copy(alpha = 0.2f), CircleShape)
                            .border(1.dp, ArvioSkin.colors.watchedGreen, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.size(8.dp),
                            tint = ArvioSkin.colors.watchedGreen
                        )
                    }
                }

                // The bar shows only for unwatched continue-watching items with progress from 1 to
                // 89 inclusive. At 0 or at 90 and above it is hidden.
                if (isContinueWatching && item.showPlaybackProgress && !item.isWatched &&
                    item.progress in 1 until 90
                ) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 6.dp)
                            .height(5.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(Color.Black.copy(alpha = 0.48f))
                    ) {
                        // The fill width is progress ÷ 100 of the track. For example, 45 fills
                        // 45%. fillMaxSize then takes the full 5dp height within that width.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(item.progress / 100f)
                                .fillMaxSize()
                                .background(Color.White.copy(alpha = 0.92f))
                        )
                    }
                }

                // All continue-watching badges sit in different corners: the time or new-episode
                // badge at top-right, the remaining-episodes badge at top-left, and the
                // next-episode marker at bottom-right.
                if (isContinueWatching) {
                    val badgeLabel = item.timeRemainingLabel
                        ?: if (item.mediaType == MediaType.TV && item.progress == 0 && !item.isWatched) {
                            // The new-episode label is used only for TV items with no progress and
                            // not watched, and only when no time-remaining label exists.
                            stringResource(R.string.component_badge_new_episode)
                        } else {
                            null
                        }
                    if (badgeLabel != null) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(ArvioSkin.spacing.x2)
                                .background(
                                    ArvioSkin.colors.surfaceRaised.copy(alpha = 0.85f),
                                    rememberArvioCardShape(ArvioSkin.radius.sm)
                                )
                                .padding(horizontal = ArvioSkin.spacing.x2, vertical = ArvioSkin.spacing.x1)
                        ) {
                            Text(
                                text = badgeLabel,
                                color = ArvioSkin.colors.textPrimary,
                                style = ArvioSkin.typography.badge
                            )
                        }
                    }

                    // A null watched count counts as 0. For example, 10 total and 7 watched gives
                    // 3, shown as the plural label in landscape and as a bare number in portrait.
                    // A result of zero or less shows nothing.
                    if (item.mediaType == MediaType.TV && item.totalEpisodes != null && item.totalEpisodes > 0) {
                        val remainingEpisodes = item.totalEpisodes - (item.watchedEpisodes ?: 0)
                        if (remainingEpisodes > 0) {
                            val remainingLabel = if (isLandscape) {
                                if (remainingEpisodes == 1) {
                                    stringResource(R.string.component_ep_left_one)
                                } else {
                                    stringResource(R.string.component_eps_left, remainingEpisodes)
                                }
                            } else {
                                remainingEpisodes.toString()
                            }
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .padding(ArvioSkin.spacing.x2)
                                    .background(
                                        ArvioSkin.colors.surfaceRaised.copy(alpha = 0.62f),
                                        rememberArvioCardShape(ArvioSkin.radius.sm)
                                    )
                                    .padding(horizontal = ArvioSkin.spacing.x2, vertical = ArvioSkin.spacing.x1)
                            ) {
                                Text(
                                    text = remainingLabel,
                                    color = ArvioSkin.colors.textPrimary,
                                    style = ArvioSkin.typography.badge
                                )
                            }
                        }
                    }

                    val nextEpisode = item.nextEpisode
                    // Because this marker requires an unwatched item, it never shares the
                    // bottom-right corner with the watched check.
                    if (!item.isWatched && item.mediaType == MediaType.TV && nextEpisode != null) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = ArvioSkin.spacing.x2, bottom = 14.dp)
                                .background(
                                    ArvioSkin.colors.surfaceRaised.copy(alpha = 0.7f),
                                    rememberArvioCardShape(ArvioSkin.radius.sm)
                                )
                                .padding(horizontal = ArvioSkin.spacing.x2, vertical = ArvioSkin.spacing.x1)
                        ) {
                            Text(
                                text = stringResource(
                                    R.string.component_season_episode_marker,
                                    nextEpisode.seasonNumber,
                                    nextEpisode.episodeNumber
                                ),
                                color = ArvioSkin.colors.textPrimary,
                                style = ArvioSkin.typography.badge
                            )
                        }
                    }
                }
            }
        }

        // Text content below the card
        if (showTitle && !showTitleOverlay) {
            // The text block below the card appears only when no overlay title is drawn.
            Spacer(modifier = Modifier.height(ArvioSkin.spacing.x2))

            // Both styles add the same dark drop shadow; touch devices also fix the size at 14sp.
            val titleStyle = if (isTouch) {
                ArvioSkin.typography.cardTitle.copy(
                    fontSize = 14.sp,
                    shadow = Shadow(Color.Black, Offset(2f, 2f), 6f)
                )
            } else {
                ArvioSkin.typography.cardTitle.copy(
                    shadow = Shadow(Color.Black, Offset(2f, 2f), 6f)
                )
            }
            // An unexpanded title is dimmed to 85% alpha. minLines is clamped into
            // 1..titleMaxLines, so 3 with a max of 2 becomes 2. A titleMaxLines below 1 makes
            // coerceIn throw.
            Text(
                text = item.title,
                color = if (isExpanded) {
                    ArvioSkin.colors.textPrimary
                } else {
                    ArvioSkin.colors.textPrimary.copy(alpha = 0.85f)
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = titleMaxLines,
                minLines = titleMinLines.coerceIn(1, titleMaxLines),
                style = titleStyle
            )

            if (showSubtitle) {
                // The labels are read outside remember because stringResource is composable. They
                // are also remember keys, so a locale change recomputes the subtitle.
                val tvSeriesLabel = stringResource(R.string.component_label_tv_series)
                val movieLabel = stringResource(R.string.movie)
                val mediaLabel = stringResource(R.string.component_label_media)
                // Release date, then year, then subtitle, then a media type label.
                val subtitleText = remember(
                    item.subtitle,
                    item.releaseDate,
                    item.year,
                    item.mediaType,
                    tvSeriesLabel,
                    movieLabel,
                    mediaLabel
                ) {
                    // For example, with no release date and year 2021 the subtitle is 2021. If
                    // every text field is blank, a movie shows the movie label and an unknown type
                    // shows the generic media label.
                    item.releaseDate?.takeIf { it.isNotBlank() }
                        ?: item.year.takeIf { it.isNotBlank() }
                        ?: item.subtitle.ifBlank {
                            when (item.mediaType) {
                                MediaType.TV -> tvSeriesLabel
                                MediaType.MOVIE -> movieLabel
                                else -> mediaLabel
                            }
                        }
                }
                Text(
                    text = subtitleText,
                    color = ArvioSkin.colors.textMuted.copy(alpha = 0.85f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = subtitleMaxLines,
                    style = ArvioSkin.typography.caption.copy(
                        shadow = Shadow(Color.Black, Offset(2f, 2f), 4f)
                    )
                )
            }
        }
    }
}

/**
 * A skeleton with the same width and aspect ratio as a real card. Its size comes from the width
 * and orientation alone, so a heightDp given to MediaCard does not affect it.
 */
@Composable
private fun PlaceholderCard(
    widthDp: Dp,
    isLandscape: Boolean,
    showText: Boolean = true,
    showSubtitle: Boolean = true,
    modifier: Modifier = Modifier
) {
    val aspectRatio = if (isLandscape) 16f / 9f else 2f / 3f
    val cardShape = rememberArvioCardShape(ArvioSkin.radius.md)

    Column(
        modifier = modifier.width(widthDp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
                .clip(cardShape)
        ) {
            // The skeleton is clipped to the card shape, so its corners match the real card.
            SkeletonBox(Modifier.fillMaxSize())
        }
        // The two skeleton bars stand in for the title (70% wide, 14dp) and the subtitle (50%
        // wide, 12dp). The subtitle bar appears only when text is shown.
        if (showText) {
            Spacer(modifier = Modifier.height(ArvioSkin.spacing.x2))
            SkeletonBox(
                Modifier
                    .fillMaxWidth(0.7f)
                    .height(14.dp)
                    .clip(rememberArvioCardShape(ArvioSkin.radius.sm))
            )
            if (showSubtitle) {
                Spacer(modifier = Modifier.height(4.dp))
                SkeletonBox(
                    Modifier
                        .fillMaxWidth(0.5f)
                        .height(12.dp)
                        .clip(rememberArvioCardShape(ArvioSkin.radius.sm))
                )
            }
        }
    }
}

/**
 * Poster card with a 2:3 artwork slot; the title and year show below it
 * while the card is focused or selected.
 */
@Composable
fun PosterCard(
    item: MediaItem,
    widthDp: Dp = 140.dp,
    isSelected: Boolean = false,
    animateFocus: Boolean = true,
    onFocus: () -> Unit = {},
    onClick: () -> Unit = {},
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    useFocusOutlineColor: Boolean = true
) {
    // Poster placeholders show no text bars, matching a poster whose title appears only on focus.
    if (item.isPlaceholder) {
        PlaceholderCard(
            widthDp = widthDp,
            isLandscape = false,
            showText = false,
            modifier = modifier
        )
        return
    }

    var isFocused by remember { mutableStateOf(false) }
    // Focus or selection reveals the title and year below the poster, so the column grows taller
    // while expanded.
    val showText = isSelected || isFocused
    val cardShape = rememberArvioCardShape(ArvioSkin.radius.md)
    // Callers can choose the accent colour instead of the focus outline colour for the poster's
    // outline.
    val outlineColor = if (useFocusOutlineColor) {
        ArvioSkin.colors.focusOutline
    } else {
        ArvioSkin.colors.accent
    }

    val context = LocalContext.current
    val density = LocalDensity.current
    val isTouch = LocalDeviceType.current.isTouchDevice
    // Only the item image is used; a blank image gives no request, and only the fallback title
    // shows.
    val imageUrl = item.image.takeIf { it.isNotBlank() }
    val imageRequest = remember(imageUrl, widthDp, isTouch) {
        imageUrl?.let { rawUrl ->
            val widthPx = density.run { widthDp.roundToPx() }
            // The height is width ÷ (2/3), that is width × 1.5. For example, 140dp at density 2
            // gives 280×420 px. The raw URL is requested, with no slot resizing.
            val heightPx = (widthPx / (2f / 3f)).toInt().coerceAtLeast(1)
            // The pixel size is in the key, so posters of different widths keep separate cache
            // entries.
            val cacheKey = "$rawUrl|${widthPx}x$heightPx"
            ImageRequest.Builder(context)
                .data(rawUrl)
                .size(widthPx, heightPx)
                .precision(Precision.INEXACT)
                .allowHardware(true)
                .memoryCacheKey(cacheKey)
                .placeholderMemoryCacheKey(cacheKey)
                .crossfade(if (isTouch) 250 else 0)
                .build()
        }
    }

    Column(
        modifier = modifier.width(widthDp)
    ) {
        // No focusedScale is passed, so the surface's own default applies to posters.
        ArvioFocusableSurface(
            onClick = onClick,
            onFocusChanged = { focused ->
                isFocused = focused
                if (focused) {
                    onFocus()
                }
            },
            onLongClick = onLongClick,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f),
            shape = cardShape,
            color = ArvioSkin.colors.surface,
            focusOutlineColor = outlineColor,
            animateFocus = animateFocus,
            isSelected = isSelected
        ) { _ ->
            Box(modifier = Modifier.fillMaxSize()) {
                // Title fallback shown behind the artwork
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(missingArtworkBrush),
                    contentAlignment = Alignment.Center
                ) {
                    // Unlike MediaCard, this fallback is not tracked against load success; it
                    // stays composed under the artwork and shows through only while the image is
                    // absent or transparent.
                    Text(
                        text = item.title,
                        modifier = Modifier.padding(horizontal = 8.dp),
                        color = Color.White.copy(alpha = 0.72f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = ArvioSkin.typography.cardTitle
                    )
                }
                // The image is drawn cropped over the fallback in the same box, so a loaded poster
                // hides the title beneath it.
                if (imageRequest != null) {
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = item.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }

        // Title
        if (showText) {
            // The title may use two lines and the year one line, both with a shadow for legibility
            // over busy backgrounds.
            Spacer(modifier = Modifier.height(ArvioSkin.spacing.x1))
            Text(
                text = item.title,
                color = ArvioSkin.colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = ArvioSkin.typography.caption.copy(
                    shadow = Shadow(Color.Black, Offset(2f, 2f), 4f)
                )
            )
            // A blank year adds no second line.
            if (item.year.isNotBlank()) {
                Text(
                    text = item.year,
                    color = ArvioSkin.colors.textMuted.copy(alpha = 0.65f),
                    style = ArvioSkin.typography.caption.copy(
                        shadow = Shadow(Color.Black, Offset(2f, 2f), 4f)
                    )
                )
            }
        }
    }
}

/** A failed artwork load: the fallback background shows again, and an IPTV card falls back to its name. */
fun mediaCardOnImageError(
    isIptv: Boolean,
    artworkOpaque: MutableState<Boolean>,
    iptvLogoFailed: MutableState<Boolean>,
    error: AsyncImagePainter.State.Error,
): Any {
    // Clearing this flag brings the fallback background back under or in place of the failed
    // artwork.
    artworkOpaque.value = false
    if (isIptv) {
        // For IPTV cards this flag lets the fallback box show the channel name instead of an empty
        // logo area.
        iptvLogoFailed.value = true
    }
    // The onError lambda in MediaCard has a Unit result, so the returned value is discarded there.
    return Unit
}
