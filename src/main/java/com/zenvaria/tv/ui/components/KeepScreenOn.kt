package com.zenvaria.tv.ui.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

/** Keeps the screen awake while [enabled] and this is shown, e.g. during playback. */
@Composable
fun KeepScreenOn(enabled: Boolean = true) {
    val context = LocalContext.current
    val view = LocalView.current
    DisposableEffect(enabled, view) { keepScreenOnEffect(enabled, context, view, this) }
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

fun keepScreenOnEffect(enabled: Boolean, context: Context, view: View, scope: DisposableEffectScope): DisposableEffectResult {
    val window = context.findActivity()?.window
    if (enabled) {
        view.keepScreenOn = true
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    return scope.onDispose {
        if (enabled) {
            view.keepScreenOn = false
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
