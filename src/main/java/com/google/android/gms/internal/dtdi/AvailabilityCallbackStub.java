/*
 * Handles transaction 1 by reading a presence flag and a Status, then a flag and an
 * ApiAvailability, and passing both to onResult. It uses the same descriptor string as
 * ApiAvailabilityCallbackProxy, whose write order this matches.
 */
package com.google.android.gms.internal.dtdi;

import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.dtdi.core.ApiAvailability;

/** Receiving side of {@link ApiAvailabilityCallback}: transaction 1 carries the status and the ApiAvailability, each after a presence flag. */
public abstract class AvailabilityCallbackStub extends StubBase implements ApiAvailabilityCallback {
  public AvailabilityCallbackStub() {
    super("com.google.android.gms.dtdi.core.internal.IGetApiAvailabilityCallback");
  }

  @Override
  protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Any other code is reported as not handled here.
    if (code != 1) {
      return false;
    }
    // A zero flag means the sender wrote no body, so the value becomes null and no bytes are read
    // for it.
    Status status = data.readInt() != 0 ? Status.CREATOR.createFromParcel(data) : null;
    ApiAvailability result = data.readInt() != 0 ? ApiAvailability.CREATOR.createFromParcel(data) : null;
    onResult(status, result);
    // Written only after onResult returns normally.
    reply.writeNoException();
    return true;
  }
}
