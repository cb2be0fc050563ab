/*
 * Wraps ClickableSurfaceDefaults so callers get its color set with two slots cleared; color1 and
 * color3 are accepted but ignored, while the composer and both bit masks pass straight through.
 */
package com.zenvaria.tv;

import androidx.compose.runtime.Composer;
import androidx.tv.material3.ClickableSurfaceDefaults;

import androidx.tv.material3.ClickableSurfaceColors;

public final class ProfileGlassColors {

    /** Delegates to colors_oq7We08 with the first and third colors forced to 0L. */
    public static ClickableSurfaceColors colors(
            ClickableSurfaceDefaults defaults, long color1, long color2, long color3, long color4,
            long color5, long color6, long color7, long color8, Composer composer, int changed, int defaultMask) {
        return defaults.colors_oq7We08(
                0L, color2, 0L, color4,
                color5, color6,
                color7, color8, composer, changed, defaultMask);
    }
}
