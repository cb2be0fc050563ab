/*
 * Click action for a release card.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaType

internal class ReleaseOpenAction(
    private val onOpenRelease: ((CalendarRelease) -> Unit)?,
    private val release: CalendarRelease,
    private val onOpenDetails: (MediaType, Int) -> Unit,
) : () -> Unit {
    /**
     * The callback returns Unit, not null, so the elvis falls back to opening details by media
     * type and id only when onOpenRelease itself is null.
     */
    override fun invoke() = onOpenRelease?.invoke(release) ?: onOpenDetails(
        release.media.mediaType,
        release.media.id,
    )
}
