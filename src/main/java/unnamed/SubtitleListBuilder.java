/*
 * A one-argument function that captures the state of one subtitle menu entry when constructed.
 * When invoked with a LazyListScope, it passes all that state plus the scope to
 * PlayerScreenKt.subtitleMenuItems and returns that call's result. All fields are final, so each
 * instance always renders the values it was built with.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListScope;

import com.zenvaria.tv.data.model.Subtitle;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAutoSync;

import kotlin.jvm.functions.Function1;

public final class SubtitleListBuilder implements Function1 {
    public final boolean enabled;
    public final boolean expanded;
    public final ColorStop state;
    public final boolean selected;
    public final int index;
    public final int total;
    public final boolean hasFlag;
    public final String label;
    public final boolean forced;
    public final String fullLabel;
    public final SubtitleAutoSync sync;
    public final Subtitle subtitle;
    public final int serverIndex;
    public final boolean internal;

    public SubtitleListBuilder(boolean enabled, boolean expanded, ColorStop state, boolean selected, int index, int total, int sdhFlag, String label, boolean forced, String fullLabel, SubtitleAutoSync sync, Subtitle subtitle, int serverIndex, boolean internal) {
        this.enabled = enabled;
        this.expanded = expanded;
        this.state = state;
        this.selected = selected;
        this.index = index;
        this.total = total;
        // Any nonzero sdhFlag is stored as true. For example 2 becomes true and is later sent on
        // as 1, so only 0 or 1 ever reaches subtitleMenuItems.
        this.hasFlag = sdhFlag != 0;
        this.label = label;
        this.forced = forced;
        this.fullLabel = fullLabel;
        this.sync = sync;
        this.subtitle = subtitle;
        this.serverIndex = serverIndex;
        this.internal = internal;
    }

    @Override
    public final Object invoke(Object o) {
        boolean internal = this.internal;
        // The argument must be a LazyListScope; anything else throws ClassCastException.
        LazyListScope scope = (LazyListScope)o;
        // hasFlag goes back to an int because subtitleMenuItems takes it that way. The argument
        // order matches the constructor's, with the scope last.
        return PlayerScreenKt.subtitleMenuItems(this.enabled, this.expanded, this.state, this.selected, this.index, this.total, this.hasFlag ? 1 : 0, this.label, this.forced, this.fullLabel, this.sync, this.subtitle, this.serverIndex, internal, scope);
    }
}
