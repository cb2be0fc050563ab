/*
 * Adapts two SettingsScreenKt handlers into one two-argument function bound to a single
 * SettingsViewModel, with kind choosing which handler runs.
 */
package unnamed;

import com.zenvaria.tv.data.repository.sync.SyncProvider;
import com.zenvaria.tv.data.repository.sync.TrackingFeature;
import com.zenvaria.tv.data.repository.sync.TrackingReadMode;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;

import kotlin.jvm.functions.Function2;

public final class SettingsCallbackAdapter implements Function2 {
    public final byte kind;
    public final SettingsViewModel viewModel;

    public SettingsCallbackAdapter(SettingsViewModel viewModel, byte kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                // Kind 0 expects a TrackingFeature and a TrackingReadMode.
                return SettingsScreenKt.onTrackingReadModeSelected(this.viewModel, (TrackingFeature) obj, (TrackingReadMode) obj2);
            default:
                // Every other kind expects a SyncProvider and a Boolean; the Boolean is unboxed
                // here, so a null second argument throws NullPointerException.
                return SettingsScreenKt.onSyncProviderToggled(this.viewModel, (SyncProvider) obj, ((Boolean) obj2).booleanValue());
        }
    }
}
