/*
 * Client-side binder proxy: it keeps the remote IBinder and sends parcels to it through transact,
 * returning the reply parcel.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteProxy implements ServiceContract, IInterface {
   public final IBinder remote;

   public RemoteProxy(IBinder remoteBinder) {
        this.remote = remoteBinder;
    }

   @Override
   public final IBinder asBinder() {
      return this.remote;
   }

   // Sends the request and returns the reply; the request parcel is always recycled.
   public final Parcel sendRequest(Parcel requestData, int code) throws RemoteException {
      Parcel replyData = Parcel.obtain();
      try {
         this.remote.transact(code, requestData, replyData, 0);
         replyData.readException();
      } catch (RemoteException | RuntimeException ex) {
         // On failure the reply is recycled here, so callers get no parcel to release.
         replyData.recycle();
         throw ex;
      } finally {
         requestData.recycle();
      }
      return replyData;
   }
}
