package com.google.android.gms.internal.dtdi;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.dtdi.core.PackageConfiguration;

/** Callback receiving a status and a package configuration. */
public interface DeviceCallback2 extends IInterface {

  /**
   * Delivers the status together with a PackageConfiguration. A failing binder call surfaces as
   * RemoteException.
   */
  public void onResult(Status status, PackageConfiguration result) throws RemoteException;
}
