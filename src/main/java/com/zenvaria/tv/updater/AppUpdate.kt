package com.zenvaria.tv.updater

/** A release of the app that can be downloaded: its tag and the name of the file to install. */
data class AppUpdate(
    val tag: String,
    val assetName: String,
)
