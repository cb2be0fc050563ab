/*
 * A one-argument function that ignores its input and returns null.
 */
package com.zenvaria.tv.ui.screens.tv.live

import kotlin.jvm.internal.Lambda

object LiveTvGroupHomeNullKey : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
