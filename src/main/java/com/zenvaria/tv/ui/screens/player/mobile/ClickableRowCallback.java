package com.zenvaria.tv.ui.screens.player.mobile;

public final class ClickableRowCallback implements kotlin.jvm.functions.Function1 {
    public final byte mode;
    public final Object operand;

    /**
     * The operand type depends on mode. Modes 0 and 1 need a Function0 operand with an Offset
     * argument. Any other mode needs a PlayerUiState operand with a Float argument. A mismatch
     * throws ClassCastException.
     */
    @Override public final Object invoke(Object arg0) {
        switch (mode) {
            case 0: return MobilePlayerPanelsKt$CombinedClickableRow$1$1.invokeOnLongClick((Function0) operand, (androidx.compose.ui.geometry.Offset) arg0);
            case 1: return MobilePlayerPanelsKt$CombinedClickableRow$1$1.invokeOnClick((Function0) operand, (androidx.compose.ui.geometry.Offset) arg0);
            default: return ArvioMobilePlayerKt$ArvioMobilePlayer$27$4$1.volumeRange((com.zenvaria.tv.ui.screens.player.PlayerUiState) operand, (Float) arg0);
        }
    }

    public ClickableRowCallback(byte mode, Object operand) {
        this.mode = mode;
        this.operand = operand;
    }
}
