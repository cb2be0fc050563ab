/*
 * Binder interface for a video surface covering surface arrival with two ints, codec setup,
 * visibility, release and callback removal, each taking a SurfaceCallback.
 */
package unnamed;

import android.os.IInterface;
import android.view.Surface;

public interface IVideoSurface extends IInterface {
    void onSurfaceAvailable(int i, int i2, Surface surface, SurfaceCallback callback);

    void release(SurfaceCallback callback);

    void onCodecInit(int i, SurfaceCallback callback);

    void setVisible(boolean visible, SurfaceCallback callback);

    void unregisterCallback(SurfaceCallback callback);
}
