package com.zenvaria.tv.ui.screens.settings

/** Actions available on an addon row: toggle it, configure it, or delete it. */
enum class AddonRowAction { TOGGLE, CONFIGURE, DELETE }
