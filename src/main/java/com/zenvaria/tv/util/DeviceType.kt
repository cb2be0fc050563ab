package com.zenvaria.tv.util

import android.content.res.Configuration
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

/** The device type a [configuration] tells: a television, else a tablet from 600 dp up, else a phone. */
fun deviceTypeOf(configuration: Configuration): DeviceType = when {
    configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION -> DeviceType.TV
    configuration.smallestScreenWidthDp >= 600 -> DeviceType.TABLET
    else -> DeviceType.PHONE
}
