/*
 * Runnable that hands a stored exception and shader program to one of two static
 * BaseGlShaderProgram methods, picked by mode.
 */
package unnamed;

import androidx.media3.effect.BaseGlShaderProgram;

public final class ShaderErrorTask implements Runnable {
    public final byte mode;
    public final BaseGlShaderProgram program;
    public final Exception error;

    public ShaderErrorTask(BaseGlShaderProgram baseGlShaderProgram, Exception exc, byte b) {
        this.mode = b;
        this.program = baseGlShaderProgram;
        this.error = exc;
    }

    @Override
    public final void run() {
        // Mode 0 calls BaseGlShaderProgram.b; any other value calls BaseGlShaderProgram.a.
        switch (this.mode) {
            case 0:
                BaseGlShaderProgram.b(this.program, this.error);
                return;
            default:
                BaseGlShaderProgram.a(this.program, this.error);
                return;
        }
    }
}
