/*
 * Unpacks the payload callback's binder calls: transaction 1 passes a string, a binder and a byte
 * array to zzc, and transaction 2 passes a string to zzb. Any other code returns false with no
 * reply.
 */
package com.google.android.gms.internal.dtdi;

import android.os.Parcel;
import android.os.RemoteException;

/** Receiving side of {@link PayloadCallback}: transaction 1 is a payload, 2 a closed connection. */
public abstract class zzfk extends StubBase implements PayloadCallback {
  public zzfk() {
    super("com.google.android.gms.dtdi.core.internal.IOnPayloadReceivedCallback");
  }

  @Override
  protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    if (code == 1) {
      // The reads follow the sender's write order, so reordering them would misread the parcel.
      zzc(data.readString(), data.readStrongBinder(), data.createByteArray());
    } else if (code == 2) {
      zzb(data.readString());
    } else {
      return false;
    }
    reply.writeNoException();
    return true;
  }
}
