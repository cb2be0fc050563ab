package com.zenvaria.tv.ui.screens.player.preview

import android.graphics.Bitmap

/** A decoded preview picture of the stream near [targetPositionMs] (taken at [actualPositionMs]). */
class SeekPreviewFrame(
    val bitmap: Bitmap,
    val targetPositionMs: Long,
    val actualPositionMs: Long,
    val requestId: Long = 0L,
)
