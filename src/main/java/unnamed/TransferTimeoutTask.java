/*
 * Runnable whose kind selects one of two jobs: kind 0 registers a new SessionListener for
 * CastSession events on the transfer's session manager, and any other kind logs that the transfer
 * timed out and completes it with code 101.
 */
package unnamed;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

public final class TransferTimeoutTask implements Runnable {

    public final byte kind;
    public final CastTransfer transfer;

    public TransferTimeoutTask(CastTransfer transfer, byte b) {
        this.kind = b;
        this.transfer = transfer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                SessionListener listener = new SessionListener(transfer);
                SessionManager sessionManager = transfer.sessionManager;
                ArgumentChecks.checkNotNull(sessionManager);
                sessionManager.addSessionManagerListener(listener, CastSession.class);
                return;
            }
            default: {
                // The message is written before completeTransfer, so it appears even if completion
                // throws.
                CastTransfer.LOG.i("transfer with type = %d has timed out", Integer.valueOf(transfer.type));
                transfer.completeTransfer(101);
                return;
            }
        }
    }
}
