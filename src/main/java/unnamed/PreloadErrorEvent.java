/*
 * ListenerSet event that forwards a PreloadException to a PreloadManagerListener through one of
 * two static BasePreloadManager methods, chosen by the mode byte.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.source.preload.BasePreloadManager;
import androidx.media3.exoplayer.source.preload.PreloadException;
import androidx.media3.exoplayer.source.preload.PreloadManagerListener;

public final class PreloadErrorEvent implements ListenerSet.Event {
    public final byte mode;
    public final PreloadException exception;

    public PreloadErrorEvent(PreloadException preloadException, byte b) {
        this.mode = b;
        this.exception = preloadException;
    }

    @Override
    public final void invoke(Object obj) {
        // Mode 0 calls BasePreloadManager.b; every other value calls BasePreloadManager.g, each
        // with the stored exception and the listener cast from the argument.
        switch (this.mode) {
            case 0:
                BasePreloadManager.b(this.exception, (PreloadManagerListener) obj);
                return;
            default:
                BasePreloadManager.g(this.exception, (PreloadManagerListener) obj);
                return;
        }
    }
}
