/*
 * Runnable that forwards run to its owner's process method; the kind byte is stored but run does
 * not read it.
 */
package unnamed;

public final class DeferredRunnable implements Runnable
{
    public final byte kind;
    public final DeferredWorker owner;
    
    public DeferredRunnable(final DeferredWorker owner, final byte kind) {
        this.kind = kind;
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.process();
    }
}
