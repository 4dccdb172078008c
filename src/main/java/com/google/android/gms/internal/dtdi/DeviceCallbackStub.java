/*
 * Unpacks transaction 1 into a status and a PackageConfiguration and hands both to onResult, which
 * subclasses supply; any other code returns false.
 */
package com.google.android.gms.internal.dtdi;

import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.dtdi.core.PackageConfiguration;

/** Receiving side of {@link DeviceCallback2}: transaction 1 carries the status and the PackageConfiguration, each after a presence flag. */
public abstract class DeviceCallbackStub extends StubBase implements DeviceCallback2 {
  public DeviceCallbackStub() {
    super("com.google.android.gms.dtdi.core.internal.IGetPackageConfigurationCallback");
  }

  @Override
  protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Only code 1 is understood; returning false reports the transaction as not handled here.
    if (code != 1) {
      return false;
    }
    // Reads in the order DeviceCallbackProxy writes: a flag of 0 means null with no body, any
    // other value means a Status body follows; the second flag works the same for the result.
    Status status = data.readInt() != 0 ? Status.CREATOR.createFromParcel(data) : null;
    PackageConfiguration result = data.readInt() != 0 ? PackageConfiguration.CREATOR.createFromParcel(data) : null;
    onResult(status, result);
    // Reached only after onResult returns normally, so the reply records no exception.
    reply.writeNoException();
    return true;
  }
}
