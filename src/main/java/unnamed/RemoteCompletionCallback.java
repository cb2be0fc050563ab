/*
 * Binder interface with one call that signals completion across processes.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteCompletionCallback extends IInterface {
    void notifyCompletion() throws RemoteException;
}
