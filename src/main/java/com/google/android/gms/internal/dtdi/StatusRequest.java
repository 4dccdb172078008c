/*
 * Parcelable request holding an int of flags, an optional status callback and analytics info. The
 * static setters fill an empty instance, writeToParcel emits fields 1 to 3, and
 * StatusRequestCreator reads them back, rebuilding the callback interface from its binder.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dtdi.core.AnalyticsInfo;

/** Request that carries flags and analytics info and reports only a status. Built with {@link StatusRequestBuilder}. */
public final class StatusRequest extends AbstractSafeParcelable {

  public static final Parcelable.Creator<StatusRequest> CREATOR = new StatusRequestCreator();

  /**
   * Stays 0 on an empty instance and on a parcel that omits id 1.
   */
  private int flags;

  private IStatusCallback statusCallback;

  private AnalyticsInfo analyticsInfo;

  StatusRequest() {}

  StatusRequest(int flags, IBinder iStatusCallback, AnalyticsInfo analyticsInfo) {
    this.flags = flags;
    // A null binder leaves the callback null; a non-null one gets the callback interface attached.
    this.statusCallback = IStatusCallback.Stub.asInterface(iStatusCallback);
    this.analyticsInfo = analyticsInfo;
  }

  static void setFlags(StatusRequest request, int flags) {
    request.flags = flags;
  }

  static void setAnalyticsInfo(StatusRequest request, AnalyticsInfo analyticsInfo) {
    request.analyticsInfo = analyticsInfo;
  }

  static void setStatusCallback(StatusRequest request, IStatusCallback statusCallback) {
    request.statusCallback = statusCallback;
  }

  public int getFlags() {
    return flags;
  }

  public IStatusCallback getStatusCallback() {
    return statusCallback;
  }

  /**
   * The parameter named flags shadows the field: this.flags is written as field 1, while the bare
   * flags is the parcel-write flag passed down to the analytics info.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(out);
    // The int is written even when it is 0, unlike the object fields below, which are left out
    // when null.
    SafeParcelWriter.writeInt(out, 1, this.flags);
    SafeParcelWriter.writeIBinder(
        out, 2, this.statusCallback == null ? null : this.statusCallback.asBinder(), false);
    SafeParcelWriter.writeParcelable(out, 3, this.analyticsInfo, flags, false);
    SafeParcelWriter.finishObjectHeader(out, header);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof StatusRequest) {
      StatusRequest request = (StatusRequest) o;
      // flags compares by value; the other two use Objects.equal, so two nulls count as equal.
      return this.flags == request.flags
          && Objects.equal(this.statusCallback, request.statusCallback)
          && Objects.equal(this.analyticsInfo, request.analyticsInfo);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.flags, this.statusCallback, this.analyticsInfo);
  }
}
