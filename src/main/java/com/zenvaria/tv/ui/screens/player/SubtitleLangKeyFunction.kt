/*
 * Adapts a key lambda taking (index, language group) into an index-only key function by reading
 * items[index].
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle

private class SubtitleLangKeyFunction(
    private val key: (Int, Pair<String, List<Pair<Int, Subtitle>>>) -> Any,
    private val items: List<Pair<String, List<Pair<Int, Subtitle>>>>
): kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
