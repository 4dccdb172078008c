/*
 * Sends channel events to a callback in another process: a payload as transaction 1 and a channel
 * close as transaction 2.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Sending side of {@link PayloadCallback} for a binder of another process. */
final class PayloadCallbackProxy extends ProxyBase implements PayloadCallback {
  PayloadCallbackProxy(IBinder remote) {
    super(remote, "com.google.android.gms.dtdi.core.internal.IOnPayloadReceivedCallback");
  }

  @Override
  public void zzc(String channelName, IBinder token, byte[] payload) throws RemoteException {
    Parcel data = newParcel();
    // Channel name, token binder and bytes go in this order, and the receiving side has to read
    // them in the same order.
    data.writeString(channelName);
    data.writeStrongBinder(token);
    data.writeByteArray(payload);
    transactAndCheck(1, data);
  }

  @Override
  public void zzb(String channelName) throws RemoteException {
    // A close carries only the channel name.
    Parcel data = newParcel();
    data.writeString(channelName);
    transactAndCheck(2, data);
  }
}
