/*
 * Unpacks transaction 1 into a status and an IntentSenderParcel and hands both to the subclass's
 * onResult; any other code returns false as unhandled.
 */
package com.google.android.gms.internal.dtdi;

import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.api.Status;


/** Receiving side of {@link PickerCallback}: transaction 1 carries the status and the IntentSenderParcel, each after a presence flag. */
public abstract class IntentSenderCallbackStub extends StubBase implements PickerCallback {
  public IntentSenderCallbackStub() {
    super("com.google.android.gms.dtdi.core.internal.ICreateDevicePickerIntentCallback");
  }

  @Override
  protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    if (code != 1) {
      return false;
    }
    // Order matches DevicePickerCallbackProxy: status flag and body first, then the result's; a 0
    // flag means null and no body to read.
    Status status = data.readInt() != 0 ? Status.CREATOR.createFromParcel(data) : null;
    IntentSenderParcel result = data.readInt() != 0 ? IntentSenderParcel.CREATOR.createFromParcel(data) : null;
    onResult(status, result);
    // Reached only if onResult returned normally.
    reply.writeNoException();
    return true;
  }
}
