package com.google.android.gms.internal.dtdi;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.dtdi.core.ApiAvailability;

/** Callback to report the API availability. */
public interface ApiAvailabilityCallback extends IInterface {

  /** Returns the status and the ApiAvailability */
  public void onResult(Status status, ApiAvailability result) throws RemoteException;
}
