/*
 * Client-side base for binder proxies: newParcel starts a request stamped with the interface
 * descriptor, which transactAndCheck then sends.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ProxyBase implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected final Parcel newParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  protected final void transactAndCheck(final int command, Parcel parcel) throws RemoteException {
    Parcel data = parcel;
    Parcel reply = Parcel.obtain();

    int flags = 0;
    try {
      remote.transact(command, data, reply, flags);
      // Rethrows a remote exception written into the reply; the finally block recycles both
      // parcels even then, so callers must not reuse the parcel they passed in.
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  protected ProxyBase(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public final IBinder asBinder() {
    return remote;
  }
}
