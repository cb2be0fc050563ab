/*
 * Base for Binder client proxies: it writes the interface descriptor into each new request parcel
 * and sends parcels through the held IBinder, recycling both parcels afterwards.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxy implements IInterface {
   private final IBinder binder;
   private final String descriptor;

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }

   public BinderProxy(IBinder binder, String descriptor) {
      this.binder = binder;
      this.descriptor = descriptor;
   }

   public final Parcel newRequestParcel() {
      Parcel parcel = Parcel.obtain();
      parcel.writeInterfaceToken(this.descriptor);
      return parcel;
   }

   public final void transact(int transactionCode, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();

      try {
         this.binder.transact(transactionCode, data, reply, 0);
         // readException rethrows any exception that the remote side wrote into the reply.
         reply.readException();
      } finally {
         // The caller's data parcel is recycled here as well, so it must not be reused after
         // transact.
         data.recycle();
         reply.recycle();
      }
   }
}
