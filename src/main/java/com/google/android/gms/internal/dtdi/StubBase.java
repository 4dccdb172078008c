/*
 * Service-side base Binder that attaches itself under an interface descriptor and routes incoming
 * calls to handleTransaction.
 */
package com.google.android.gms.internal.dtdi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class StubBase extends Binder implements IInterface {

  // Subclasses handle their own transaction codes.
  protected boolean handleTransaction(int code, Parcel executionParcel, Parcel replyParcel, int flags)
      throws RemoteException {
    throw null;
  }

  @Override
  public final boolean onTransact(int code, Parcel executionParcel, Parcel replyParcel, int flags)
          throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION go to Binder's own handling first and reach
    // handleTransaction only if unhandled; ordinary call codes must carry the matching interface
    // token, or enforceInterface throws.
    if (code > LAST_CALL_TRANSACTION) {
      boolean handled = super.onTransact(code, executionParcel, replyParcel, flags);
      if (handled) {
        return true;
      }
    } else {
      executionParcel.enforceInterface(this.getInterfaceDescriptor());
    }
    return handleTransaction(code, executionParcel, replyParcel, flags);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  protected StubBase(final String iface) {
    // Makes queryLocalInterface return this object for the descriptor.
    attachInterface(this, iface);
  }
}
