/*
 * Parcelable carrying a TokenWrapper and an IStatusCallback binder, written with SafeParcelWriter
 * as fields 1 and 2 and paired with ConnectCallbackCreator as its CREATOR. Instances come either
 * from the two-argument constructor, which wraps a raw IBinder, or from the helper constructor
 * followed by the static setters that ConnectCallbackBuilder calls.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dtdi.core.TokenWrapper;

public final class ConnectCallback extends AbstractSafeParcelable {
  public static final Parcelable.Creator<ConnectCallback> CREATOR = new ConnectCallbackCreator();

  private TokenWrapper resultHolder;
  private IStatusCallback callback;

  ConnectCallback(TokenWrapper resultHolder, IBinder callback) {
    // asInterface turns the raw binder into an IStatusCallback, returning a local object when one
    // lives in this process or a proxy otherwise.
    IStatusCallback statusCallback = IStatusCallback.Stub.asInterface(callback);
    this.resultHolder = resultHolder;
    this.callback = statusCallback;
  }

  @Override public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj instanceof ConnectCallback) {
      ConnectCallback other = (ConnectCallback) obj;
      // Compares the callback interface objects themselves, not their binders.
      return Objects.equal(resultHolder, other.resultHolder) &&
              Objects.equal(callback, other.callback);
    }

    return false;
  }

  @Override public final int hashCode() {
    return Objects.hashCode(resultHolder, callback);
  }

  @Override public final void writeToParcel(Parcel dest, int flags) {
    int dataPos = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeParcelable(dest, 1, this.resultHolder, flags, false);
    // A null callback is passed on as a null binder rather than dereferenced.
    SafeParcelWriter.writeIBinder(
        dest, 2, this.callback == null ? null : this.callback.asBinder(), false);
    SafeParcelWriter.finishObjectHeader(dest, dataPos);
  }

  /**
   * The helper argument is ignored; fields start null until the static setters fill them.
   */
  ConnectCallback(ConnectCallbackHelper helper) {
    this();
  }
  private ConnectCallback() { }

  static void setCallback(ConnectCallback receiver, IStatusCallback callback) {
    receiver.callback = callback;
  }

  static void setResult(ConnectCallback receiver, TokenWrapper resultHolder) {
    receiver.resultHolder = resultHolder;
  }
}
