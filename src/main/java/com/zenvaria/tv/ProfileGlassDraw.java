package com.zenvaria.tv;

import androidx.compose.ui.graphics.AndroidCanvas_androidKt;
import androidx.compose.ui.graphics.drawscope.DrawContext;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

/**
 * Draw callback that hands the native canvas and size of a draw scope to {@code ProfileGlassUi}.
 */
public final class ProfileGlassDraw implements Function1 {
    private final int mode;

    public ProfileGlassDraw(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object drawScope) {
        // Throws ClassCastException if the argument is not a DrawScope.
        DrawContext dc = ((DrawScope) drawScope).getDrawContext();
        // The packed size value is passed on unchanged, together with the mode given at
        // construction.
        long size = DrawContextSize.packedSize(dc);
        ProfileGlassUi.draw(AndroidCanvas_androidKt.getNativeCanvas(dc.getCanvas()), size, mode);
        return Unit.INSTANCE;
    }
}
