/*
 * Carries a single API-availability callback across a Binder boundary as a SafeParcelable. The
 * IBinder constructor turns a received binder back into an ApiAvailabilityCallback, and
 * writeToParcel writes that callback's binder as field 1. Equality and hashing rest on the
 * callback alone.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Request for getting the API availability. */
public final class ApiAvailabilityRequest extends AbstractSafeParcelable {

  public static final Parcelable.Creator<ApiAvailabilityRequest> CREATOR =
      new ApiAvailabilityRequestCreator();

  private ApiAvailabilityCallback callback;

  private ApiAvailabilityRequest() {}

  /**
   * A null binder leaves the callback null, so writeToParcel later passes a null binder for field
   * 1.
   */
  ApiAvailabilityRequest(IBinder iCallback) {
    ApiAvailabilityCallback callback;
    if (iCallback == null) {
      callback = null;
    } else {
      // queryLocalInterface hands back the local object when the binder belongs to this process
      // and declares the IGetApiAvailabilityCallback descriptor. Any other binder is wrapped in
      // ApiAvailabilityCallbackProxy instead.
      IInterface queriedLocalInterface =
          iCallback.queryLocalInterface(
              "com.google.android.gms.dtdi.core.internal.IGetApiAvailabilityCallback");
      if (queriedLocalInterface instanceof ApiAvailabilityCallback) {
        callback = (ApiAvailabilityCallback) queriedLocalInterface;
      } else {
        callback = new ApiAvailabilityCallbackProxy(iCallback);
      }
    }
    this.callback = callback;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeIBinder(
        out, 1, this.callback == null ? null : this.callback.asBinder(), false);
    SafeParcelWriter.finishObjectHeader(out, header);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof ApiAvailabilityRequest) {
      ApiAvailabilityRequest request = (ApiAvailabilityRequest) o;
      return Objects.equal(this.callback, request.callback);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.callback);
  }
}
