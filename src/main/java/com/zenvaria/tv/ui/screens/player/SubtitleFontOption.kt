package com.zenvaria.tv.ui.screens.player

/** A subtitle font the phone subtitles sheet offers; [preferenceValue] is what the setting stores. */
enum class SubtitleFontOption(val preferenceValue: String) {
    DEFAULT("Default"),
    SANS("Sans"),
    SERIF("Serif"),
    MONO("Mono"),
}
