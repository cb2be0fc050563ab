/*
 * Builds a fresh ExecutorWorker on every get(), pulling an Executor, a MethodMarker, a Repository
 * and an ActionRunner from four injected providers in that order.
 */
package unnamed;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ExecutorBackedFactory implements ProviderFactory2 {
    public final Provider executor;
    public final Provider background;
    public final FactoryProvider repository;
    public final Provider worker;

    public ExecutorBackedFactory(Provider executor2, Provider provider, FactoryProvider provider2, Provider provider3) {
        this.executor = executor2;
        this.background = provider;
        this.repository = provider2;
        this.worker = provider3;
    }

    @Override
    public final Object get() {
        // Each provider result is cast to the worker's parameter type, so a wrong type fails here
        // with ClassCastException.
        return new ExecutorWorker((Executor) this.executor.get(), (MethodMarker) this.background.get(), (Repository) this.repository.get(), (ActionRunner) this.worker.get());
    }
}
