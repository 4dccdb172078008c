/*
 * Carries an ApiAvailabilityCallback result to a binder in another process as transaction 1.
 * Status and ApiAvailability are written in that order, each behind an int presence flag, which is
 * the order and layout AvailabilityCallbackStub reads back.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.dtdi.core.ApiAvailability;

/** Sending side of {@link ApiAvailabilityCallback} for a binder of another process. */
final class ApiAvailabilityCallbackProxy extends ProxyBase implements ApiAvailabilityCallback {
  ApiAvailabilityCallbackProxy(IBinder remote) {
    super(remote, "com.google.android.gms.dtdi.core.internal.IGetApiAvailabilityCallback");
  }

  @Override
  public void onResult(Status status, ApiAvailability result) throws RemoteException {
    Parcel data = newParcel();
    // The order status then result must stay as it is, because the stub reads the first flag as
    // the Status.
    writeOptional(data, status);
    writeOptional(data, result);
    transactAndCheck(1, data);
  }

  /**
   * Writes 0 for null and nothing else; otherwise writes 1 and then the value's own parcel form,
   * with flags 0.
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
