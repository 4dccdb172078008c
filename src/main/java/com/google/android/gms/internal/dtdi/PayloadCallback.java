package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Binder callback for the payloads and the close of a channel. */
public interface PayloadCallback extends IInterface {

  /** A payload arrived on the channel from the device the token stands for. */
  void zzc(String channelName, IBinder token, byte[] payload) throws RemoteException;

  /** The connection on the channel was closed. */
  void zzb(String channelName) throws RemoteException;
}
