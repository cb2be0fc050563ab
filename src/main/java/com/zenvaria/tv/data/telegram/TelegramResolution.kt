package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.data.model.StreamSource

/** Telegram sources found for a title; [complete] is false when the search was cut short. */
data class TelegramResolution(
    val complete: Boolean,
    val streams: List<StreamSource>
)
