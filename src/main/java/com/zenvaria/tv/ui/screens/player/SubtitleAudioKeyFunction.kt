/*
 * Turns an (index, track) key lambda into an index-only key by looking up items[index].
 */
package com.zenvaria.tv.ui.screens.player

private class SubtitleAudioKeyFunction(
    private val key: (Int, AudioTrackInfo) -> Any,
    private val items: List<AudioTrackInfo>
): kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
