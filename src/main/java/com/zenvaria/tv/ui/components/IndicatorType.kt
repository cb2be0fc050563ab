package com.zenvaria.tv.ui.components

/**
 * Player-control indicator types (play / pause / seek).
 */
enum class IndicatorType { PLAY, PAUSE, SEEK_BACK, SEEK_FORWARD }
