/*
 * Receives the availability listener's binder call: transaction 1 reads one int, hands the
 * availability to zzb and writes an empty success reply.
 */
package com.google.android.gms.internal.dtdi;

import android.os.Parcel;
import android.os.RemoteException;

/** Receiving side of {@link DeviceAvailabilityListener}: transaction 1 carries the availability. */
public abstract class zzfb extends StubBase implements DeviceAvailabilityListener {
  public zzfb() {
    super("com.google.android.gms.dtdi.core.internal.IDeviceAvailabilityListener");
  }

  @Override
  protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    if (code != 1) {
      return false;
    }
    // The flag arrives as an int, and any nonzero value counts as true.
    zzb(data.readInt() != 0);
    reply.writeNoException();
    return true;
  }
}
