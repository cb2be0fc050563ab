/*
 * Exposes createSchedulers on CoroutineStarter as a six-argument function reference. The function
 * builds two background work schedulers, a SystemJobScheduler and a GreedyScheduler, which share
 * the same configuration, processor and task executor.
 */
package unnamed;

import android.content.Context;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemjob.SystemJobService;

public final class CreateSchedulersFunction extends FunctionRef implements SixArgumentFunction {
    /**
     * Shared instance; arity 6 and the parameter order in the descriptor string match the six
     * arguments invoke casts.
     */
    public static final CreateSchedulersFunction CREATE_SCHEDULERS = new CreateSchedulersFunction(6, CoroutineStarter.class, "createSchedulers",
            "createSchedulers(Landroid/content/Context;Landroidx/work/Configuration;Landroidx/work/impl/utils/taskexecutor/TaskExecutor;Landroidx/work/impl/WorkDatabase;Landroidx/work/impl/constraints/trackers/Trackers;Landroidx/work/impl/Processor;)Ljava/util/List;",
            1);

    public CreateSchedulersFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object contextArg, Object configArg, Object executorArg, Object databaseArg, Object trackersArg, Object processorArg) {
        // Each argument is cast in descriptor order, so passing them in another order fails with
        // ClassCastException.
        Context context = (Context) contextArg;
        WorkConfig workConfig = (WorkConfig) configArg;
        TaskExecutorImpl taskExecutorImpl = (TaskExecutorImpl) executorArg;
        WorkDatabase workDatabase = (WorkDatabase) databaseArg;
        TrackersImpl trackersImpl = (TrackersImpl) trackersArg;
        ProcessorImpl processorImpl = (ProcessorImpl) processorArg;
        int version = VersionInfo.VERSION;
        // Built first, so it is the first element of the returned list.
        Scheduler schedulerSystemJobScheduler = new SystemJobScheduler(context, workDatabase, workConfig);
        // Passes true for SystemJobService through ComponentEnabler before the schedulers are
        // returned.
        ComponentEnabler.setEnabled(context, SystemJobService.class, true);
        Logger.get().getClass();
        // The GreedyScheduler gets a ProcessorCallback that wraps the same processor and executor,
        // created with byte 2.
        return CountOverflowHelper.listOf(new Scheduler[]{schedulerSystemJobScheduler, new GreedyScheduler(context, workConfig, trackersImpl, processorImpl, new ProcessorCallback(processorImpl, taskExecutorImpl, (byte) 2), taskExecutorImpl)});
    }
}
