/*
 * Packages one of four static SurfaceTextureHelper operations as a Runnable, so a fixed call on
 * one helper can be handed to anything that runs Runnables. The kind byte fixed at construction
 * selects the operation, and the stored helper is passed to it on each run.
 */
package unnamed;

import com.discord.org.webrtc.SurfaceTextureHelper;

public final class SurfaceTextureTask implements Runnable {
    public final byte kind;
    public final SurfaceTextureHelper helper;

    public SurfaceTextureTask(SurfaceTextureHelper surfaceTextureHelper, byte b) {
        this.kind = b;
        this.helper = surfaceTextureHelper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.kind;
        SurfaceTextureHelper surfaceTextureHelper = this.helper;
        switch (b) {
            case 0:
                SurfaceTextureHelper.e(surfaceTextureHelper);
                return;
            case 1:
                SurfaceTextureHelper.f(surfaceTextureHelper);
                return;
            case 2:
                SurfaceTextureHelper.a(surfaceTextureHelper);
                return;
            // Any kind other than 0, 1 or 2 takes this default branch.
            default:
                SurfaceTextureHelper.g(surfaceTextureHelper);
                return;
        }
    }
}
