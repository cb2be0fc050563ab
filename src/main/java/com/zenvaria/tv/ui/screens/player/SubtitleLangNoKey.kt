package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle

/**
 * Content type for language rows; every row gets null, so all rows share one type.
 */
private class SubtitleLangNoKey(
    private val items: List<Pair<String, List<Pair<Int, Subtitle>>>>
): kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // No content type; the lookup only checks the index
        items[index]
        return null
    }
}
