/*
 * At class load, picks the helper used for atomic updates of the volatile set and int fields. A
 * field-updater helper is preferred, and another helper is the fallback when the updaters throw.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.logging.Level;

public abstract class AtomicHelperBase extends j1 {

    public static final zf3 logger = new zf3(AtomicHelperBase.class);

    public static final wx0 helper;

    public volatile Set i;

    public volatile int n;

    // The field updaters look up "i" and "n" by name; if they cannot be created, the fallback helper is used.
    static {
        wx0 atomicHelper;
        Throwable address = null;
        try {
            atomicHelper = new hb(
                    AtomicReferenceFieldUpdater.newUpdater(AtomicHelperBase.class, Set.class, "i"),
                    AtomicIntegerFieldUpdater.newUpdater(AtomicHelperBase.class, "n")
            );
        } catch (Throwable throwable) {
            address = throwable;
            atomicHelper = new ib((byte) 6);
        }
        helper = atomicHelper;
        // The failure is logged only after the helper is assigned, so class initialization still
        // completes and the fallback is in place.
        if (address != null) {
            logger.a().log(Level.SEVERE, "SafeAtomicHelper is broken!", address);
        }
    }
}
