/*
 * Remote binder interface for account authentication: adding an account, fetching and clearing
 * tokens, asking whether an account may be removed, and listing account change events. Every call
 * can throw RemoteException across the process boundary.
 */
package unnamed;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.AccountChangeEventsRequest;
import com.google.android.gms.auth.AccountChangeEventsResponse;

public interface AccountAuthService extends IInterface {
    Bundle addAccount(Bundle options, String str) throws RemoteException;

    Bundle clearToken(String str) throws RemoteException;

    Bundle getAccountRemovalAllowed(Account account) throws RemoteException;

    Bundle getToken(Account account, String str, Bundle options) throws RemoteException;

    AccountChangeEventsResponse listAccountChangeEvents(AccountChangeEventsRequest request) throws RemoteException;
}
