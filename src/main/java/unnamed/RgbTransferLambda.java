/*
 * Double-to-double function over a captured parameter: kind 0 evaluates Rgb.l(parameter, value)
 * and any other kind evaluates Rgb.j(parameter, value), so one class serves both functions.
 */
package unnamed;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;

public final class RgbTransferLambda implements DoubleFunction {
    public final byte kind;
    public final double parameter;

    public RgbTransferLambda(double parameter, byte kind) {
        this.kind = kind;
        this.parameter = parameter;
    }

    @Override
    public final double invoke(double value) {
        switch (this.kind) {
            case 0:
                return Rgb.l(this.parameter, value);
            default:
                return Rgb.j(this.parameter, value);
        }
    }
}
