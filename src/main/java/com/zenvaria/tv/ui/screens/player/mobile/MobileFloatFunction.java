/*
 * Adapts brightnessRange to a Function1; an argument that is not a Float fails the cast.
 */
package com.zenvaria.tv.ui.screens.player.mobile;

public final class MobileFloatFunction implements kotlin.jvm.functions.Function1 {
    @Override public final Object invoke(Object arg0) { return com.zenvaria.tv.ui.screens.player.mobile.ArvioMobilePlayerKt$ArvioMobilePlayer$27$3$1.brightnessRange((Float) arg0); }
}
