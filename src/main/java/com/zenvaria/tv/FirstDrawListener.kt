package com.zenvaria.tv

import android.view.View
import android.view.ViewTreeObserver

private class FirstDrawListener(private val content: View, private val block: () -> Unit) :
    ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Removed on the first call so block runs once; returning true lets this frame draw.
        content.viewTreeObserver.removeOnPreDrawListener(this)
        content.post { block() }
        return true
    }
}
