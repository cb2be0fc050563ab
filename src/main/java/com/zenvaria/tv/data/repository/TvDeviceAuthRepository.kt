package com.zenvaria.tv.data.repository

import android.content.Context
import okhttp3.OkHttpClient

/** Device sign-in for the TV; only its factory creates it, and no member of it is called. */
class TvDeviceAuthRepository(
    private val context: Context,
    private val okHttpClient: OkHttpClient
)
