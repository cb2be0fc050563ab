/*
 * Task wrapper whose onStop hook cancels the held Cancelable, so the task's stop ends it.
 */
package unnamed;

public final class CancelableTaskHolder extends TaskBase {
    public final Cancelable task;

    public CancelableTaskHolder(Cancelable task) {
        this.task = task;
    }

    @Override
    public final void onStop() {
        this.task.cancel();
    }
}
