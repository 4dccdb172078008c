/*
 * Sends the availability flag to a listener in another process by packing it into a parcel and
 * issuing transaction 1 on the remote binder.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Sending side of {@link DeviceAvailabilityListener} for a binder of another process. */
final class DeviceAvailabilityListenerProxy extends ProxyBase implements DeviceAvailabilityListener {
  DeviceAvailabilityListenerProxy(IBinder remote) {
    super(remote, "com.google.android.gms.dtdi.core.internal.IDeviceAvailabilityListener");
  }

  @Override
  public void zzb(boolean isAvailable) throws RemoteException {
    Parcel data = newParcel();
    // The flag is written as an int, 1 for true and 0 for false.
    data.writeInt(isAvailable ? 1 : 0);
    transactAndCheck(1, data);
  }
}
