/*
 * Parcelable request carrying a TokenWrapper, an IStatusCallback, an account name, a package name
 * and a ChannelInfo, serialized with SafeParcelWriter as fields 1 to 5 and paired with
 * ConnectRequestCreator as its CREATOR. Equality and hash code cover all five fields, so two
 * requests match only when each field is equal. Instances are built either directly from parcel
 * values, or empty through the helper constructor and then filled by ConnectRequestBuilder via the
 * static setters.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dtdi.core.ChannelInfo;
import com.google.android.gms.dtdi.core.TokenWrapper;

public final class ConnectRequest extends AbstractSafeParcelable {
  public static final Parcelable.Creator<ConnectRequest> CREATOR = new ConnectRequestCreator();

  private TokenWrapper resultHolder;
  private IStatusCallback callback;
  private String accountName;
  private String packageName;
  private ChannelInfo channelInfo;

  /**
   * Parameter order matches the parcel field numbers, with the binder at position 2 converted to
   * IStatusCallback first.
   */
  ConnectRequest(TokenWrapper resultHolder, IBinder callback, String accountName, String packageName, ChannelInfo channelInfo) {
    IStatusCallback statusCallback = IStatusCallback.Stub.asInterface(callback);
    this.resultHolder = resultHolder;
    this.callback = statusCallback;
    this.accountName = accountName;
    this.packageName = packageName;
    this.channelInfo = channelInfo;
  }

  @Override public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj instanceof ConnectRequest) {
      ConnectRequest other = (ConnectRequest) obj;
      // Objects.equal treats two nulls as equal, so requests with matching unset fields compare
      // equal.
      return Objects.equal(resultHolder, other.resultHolder) &&
              Objects.equal(callback, other.callback) &&
              Objects.equal(accountName, other.accountName) &&
              Objects.equal(packageName, other.packageName) &&
              Objects.equal(channelInfo, other.channelInfo);
    }

    return false;
  }

  @Override public final int hashCode() {
    return Objects.hashCode(resultHolder, callback, accountName, packageName, channelInfo);
  }

  /**
   * Each field is tagged with its number; because writeNull is false, null strings and parcelables
   * are skipped rather than written as null markers.
   */
  @Override public final void writeToParcel(Parcel dest, int flags) {
    int dataPos = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeParcelable(dest, 1, this.resultHolder, flags, false);
    SafeParcelWriter.writeIBinder(
        dest, 2, this.callback == null ? null : this.callback.asBinder(), false);
    SafeParcelWriter.writeString(dest, 3, this.accountName, false);
    SafeParcelWriter.writeString(dest, 4, this.packageName, false);
    SafeParcelWriter.writeParcelable(dest, 5, this.channelInfo, flags, false);
    SafeParcelWriter.finishObjectHeader(dest, dataPos);
  }

  /**
   * Ignores its helper argument and leaves every field null for the static setters to fill.
   */
  ConnectRequest(ConnectRequestHelper helper) {
    this();
  }
  private ConnectRequest() { }

  static void setChannelInfo(ConnectRequest receiver, ChannelInfo value) {
    receiver.channelInfo = value;
  }

  static void setAccountName(ConnectRequest receiver, String value) {
    receiver.accountName = value;
  }

  static void setPackageName(ConnectRequest receiver, String value) {
    receiver.packageName = value;
  }

  static void setCallback(ConnectRequest receiver, IStatusCallback value) {
    receiver.callback = value;
  }

  static void setResult(ConnectRequest receiver, TokenWrapper value) {
    receiver.resultHolder = value;
  }
}
