package com.zenvaria.tv.ui.screens.player.subtitles

/**
 * Cloud subtitle-translation model selector.
 */
enum class SubtitleAiModel {
    /** Groq — Llama 70B. */
    GROQ_LLAMA_70B,
    /** Google — Gemini 2.5 Flash. */
    GEMINI_FLASH_25
}
