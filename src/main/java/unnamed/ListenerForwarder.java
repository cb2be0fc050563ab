/*
 * Media3 Consumer that delivers an event to a listener by passing three captured values to a
 * static helper. The kind byte chooses the helper and the casts. Kind 0 passes an ads media source
 * and a timeline to a HlsInterstitialsAdsLoader helper. Kind 1 passes a media item and an ad view
 * provider to another helper of that class. Any other kind passes an event dispatcher, media
 * period id and load data to an EventDispatcher helper for a MediaSourceEventListener.
 */
package unnamed;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.hls.HlsInterstitialsAdsLoader;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

public final class ListenerForwarder implements Consumer {
    /**
     * Has to match what primary, secondary and tertiary hold, because accept casts them according
     * to the kind; a mismatch shows up only as a ClassCastException when an event is delivered.
     */
    public final byte kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public ListenerForwarder(Object primary, Object secondary, Object tertiary, byte kind) {
        super();
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final void accept(Object listener) {
        byte kind = this.kind;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (kind) {
            case 0:
                HlsInterstitialsAdsLoader.h((AdsMediaSource)primary, secondary, (Timeline)tertiary, (HlsInterstitialsAdsLoader.Listener)listener);
                break;
            case 1:
                HlsInterstitialsAdsLoader.a((MediaItem)primary, secondary, (AdViewProvider)tertiary, (HlsInterstitialsAdsLoader.Listener)listener);
                break;
            default:
                MediaSourceEventListener.EventDispatcher dispatcher = (MediaSourceEventListener.EventDispatcher)primary;
                MediaSource.MediaPeriodId periodId = (MediaSource.MediaPeriodId)secondary;
                MediaLoadData loadData = (MediaLoadData)tertiary;
                MediaSourceEventListener.EventDispatcher.d(dispatcher, periodId, loadData, (MediaSourceEventListener)listener);
        }

    }
}
