/*
 * Packs a status and a PackageConfiguration into one parcel and sends it as transaction 1, in the
 * layout DeviceCallbackStub reads under the same descriptor string.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.dtdi.core.PackageConfiguration;

/** Sending side of {@link DeviceCallback2} for a binder of another process. */
final class DeviceCallbackProxy extends ProxyBase implements DeviceCallback2 {
  DeviceCallbackProxy(IBinder remote) {
    super(remote, "com.google.android.gms.dtdi.core.internal.IGetPackageConfigurationCallback");
  }

  @Override
  public void onResult(Status status, PackageConfiguration result) throws RemoteException {
    Parcel data = newParcel();
    // Each value is preceded by a presence int, 0 for null and 1 otherwise, and a body follows
    // only after a 1, so a null status costs a single int.
    data.writeInt(status == null ? 0 : 1);
    if (status != null) {
      status.writeToParcel(data, 0);
    }
    data.writeInt(result == null ? 0 : 1);
    if (result != null) {
      result.writeToParcel(data, 0);
    }
    transactAndCheck(1, data);
  }
}
