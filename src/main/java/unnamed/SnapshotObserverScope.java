/*
 * Ties a started SnapshotStateObserver to an owner: the constructor registers this scope in the
 * owner's observers, or stops the observer at once if the owner is closed, then, unless the owner
 * is done, runs observeReads on onChange after owner.begin(). invoke clears and stops the
 * observer.
 */
package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateObserver;

public final class SnapshotObserverScope implements NoArgAction {

    public final SnapshotOwner owner;
    public final NoArgAction onChange;

    public final SnapshotStateObserver observer;
    public final ReporterReference reporter;

    public SnapshotObserverScope(SnapshotOwner owner, NoArgAction onChange) {
        this.owner = owner;
        this.onChange = onChange;
        SnapshotStateObserver snapshotStateObserver = new SnapshotStateObserver(ChangeDispatchers.IMMEDIATE);
        snapshotStateObserver.start();
        this.observer = snapshotStateObserver;
        this.reporter = new ReporterReference(1, this, SnapshotObserverScope.class, "observeReporter", "observeReporter(Lkotlin/jvm/functions/Function0;)V", 0, (byte) 1);
        boolean z = false;
        // The closed check and the registration happen in one step under the owner's lock.
        synchronized (owner.lock) {
            if (owner.closed) {
                z = true;
            } else {
                owner.observers.add(this);
            }
        }
        if (z) {
            invoke();
        }
        if (!owner.isDone()) {
            owner.begin();
            BooleanHolder booleanHolder = new BooleanHolder();
            snapshotStateObserver.observeReads(onChange, this.reporter, new ReadObserver(booleanHolder, onChange, (byte) 18));
            // Once the read observer has set the holder, tracking for onChange is dropped, the
            // owner is ended if not yet done, and the observer shuts down.
            if (booleanHolder.value) {
                snapshotStateObserver.clear(onChange);
                if (!owner.isDone()) {
                    owner.end();
                }
                snapshotStateObserver.clear();
                snapshotStateObserver.stop();
            }
        }
    }

    @Override
    public final Object invoke() {
        SnapshotStateObserver snapshotStateObserver = this.observer;
        snapshotStateObserver.clear();
        snapshotStateObserver.stop();
        // Returning the unit value lets this scope serve as a NoArgAction.
        return UnitValue.INSTANCE;
    }
}
