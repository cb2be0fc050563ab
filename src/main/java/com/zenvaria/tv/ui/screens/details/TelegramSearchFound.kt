/*
 * Passes a finished Telegram search request and its sources unchanged to mergeTelegramResults.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.StreamSource

internal fun DetailsViewModel.telegramSearchFound(
    request: DetailsViewModel.TelegramSearchRequest,
    sources: List<StreamSource>
) {
    mergeTelegramResults(request, sources)
}
