/*
 * Packs a status and an IntentSenderParcel into one parcel and sends it as transaction 1, in the
 * layout IntentSenderCallbackStub reads under the same descriptor.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.api.Status;


/** Sending side of {@link PickerCallback} for a binder of another process. */
final class DevicePickerCallbackProxy extends ProxyBase implements PickerCallback {
  DevicePickerCallbackProxy(IBinder remote) {
    super(remote, "com.google.android.gms.dtdi.core.internal.ICreateDevicePickerIntentCallback");
  }

  @Override
  public void onResult(Status status, IntentSenderParcel result) throws RemoteException {
    Parcel data = newParcel();
    // Status goes first because the receiving stub reads the status flag before the result flag.
    writeOptional(data, status);
    writeOptional(data, result);
    transactAndCheck(1, data);
  }

  /**
   * Writes 0 alone for null, or 1 followed by the value's own parcel form.
   */
  private static void writeOptional(Parcel data, android.os.Parcelable value) {
    if (value == null) {
      data.writeInt(0);
    } else {
      data.writeInt(1);
      value.writeToParcel(data, 0);
    }
  }
}
