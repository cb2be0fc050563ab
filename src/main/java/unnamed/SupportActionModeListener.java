/*
 * Callbacks for when a support action mode starts or finishes, plus a hook that can supply the
 * action mode for a given callback.
 */
package unnamed;

import androidx.appcompat.view.ActionMode;

public interface SupportActionModeListener {
    void onSupportActionModeFinished(ActionMode supportActionMode);

    void onSupportActionModeStarted(ActionMode supportActionMode);

    ActionMode onWindowStartingSupportActionMode(ActionMode.Callback supportActionModeCallback);
}
