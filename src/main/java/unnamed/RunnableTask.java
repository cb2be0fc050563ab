/*
 * Timed task that, when run, hands its queued task to the listener's onRun; toString appends the
 * listener to the TimedTask text.
 */
package unnamed;

public final class RunnableTask extends TimedTask {
    public final TaskListener listener;
    public final QueuedTask task;

    public RunnableTask(QueuedTask task, long time, TaskListener listener) {
        super(time);
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onRun(this.task);
    }

    @Override
    public final String toString() {
        return new StringBuilder(super.toString()).append(this.listener).toString();
    }
}
