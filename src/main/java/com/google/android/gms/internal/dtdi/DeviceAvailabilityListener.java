package com.google.android.gms.internal.dtdi;

import android.os.IInterface;
import android.os.RemoteException;

/** Binder listener for the availability of the scanned devices. */
public interface DeviceAvailabilityListener extends IInterface {

  /** Whether devices matching the scan are available now. */
  void zzb(boolean isAvailable) throws RemoteException;
}
