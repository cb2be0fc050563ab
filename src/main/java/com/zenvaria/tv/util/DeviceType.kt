package com.zenvaria.tv.util

import androidx.compose.runtime.staticCompositionLocalOf

/** The kind of device the app runs on; phones and tablets are driven by touch, TVs by a remote. */
enum class DeviceType {
    TV,
    TABLET,
    PHONE;

    val isTouchDevice: Boolean get() = this != TV
}

/** The device type the screens lay themselves out for; the activity provides it. */
val LocalDeviceType = staticCompositionLocalOf { DeviceType.TV }
