package com.zenvaria.tv.ui.screens.player

/**
 * Content type for audio rows; every row gets null, so all rows share one type.
 */
private class SubtitleAudioNoKey(
    private val items: List<AudioTrackInfo>
): kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // No content type; the lookup only checks the index
        items[index]
        return null
    }
}
