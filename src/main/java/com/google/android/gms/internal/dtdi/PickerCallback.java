package com.google.android.gms.internal.dtdi;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/** Callback used to return the IntentSender for the DevicePicker. */
public interface PickerCallback extends IInterface {

  /**
   * Delivers the status together with the wrapped IntentSender. A failing cross-process call
   * surfaces as RemoteException.
   */
  public void onResult(Status status, IntentSenderParcel data) throws RemoteException;
}
