/*
 * Listener that, when a work id finishes, queues a WorkRunnable on the executor with the work
 * list, settings, database and that id.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;

public final class WorkEnqueuer implements WorkCompletionListener {
    public final WorkTaskExecutor executor;
    public final List work;
    public final WorkSettings scheduler;
    public final WorkDatabase database;

    public WorkEnqueuer(WorkTaskExecutor workTaskExecutor, List list, WorkSettings workSettings, WorkDatabase workDatabase) {
        this.executor = workTaskExecutor;
        this.work = list;
        this.scheduler = workSettings;
        this.database = workDatabase;
    }

    @Override
    public final void onWorkFinished(GenerationalWorkId workId, boolean z) {
        // The completion flag is not passed on; only the work id reaches the new WorkRunnable.
        this.executor.execute(new WorkRunnable(this.work, workId, this.scheduler, this.database, (byte) 4));
    }
}
