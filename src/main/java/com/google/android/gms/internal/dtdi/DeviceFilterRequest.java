/*
 * Holds device filters, an availability listener, flag bits, a status callback and analytics info
 * for a device-selection filter request, and moves them across processes as a SafeParcelable.
 * DeviceFilterRequestBuilder fills it through the static setters, while the IBinder constructor
 * rebuilds it by turning the listener and status binders back into interfaces. writeToParcel
 * writes the five fields under ids 1 to 5. equals and hashCode compare the filter array by content
 * and the other fields one by one.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dtdi.core.AnalyticsInfo;
import com.google.android.gms.dtdi.core.DeviceFilter;

import java.util.Arrays;

/** Request to set the device selection filters. */
public final class DeviceFilterRequest extends AbstractSafeParcelable {

  public static final Parcelable.Creator<DeviceFilterRequest> CREATOR =
      new DeviceFilterRequestCreator();

  private DeviceFilter[] filters;

  private DeviceAvailabilityListener listener;

  private int flags;

  /** Callback to receive result of the asynchronous operation. */
  private IStatusCallback statusCallback;

  private AnalyticsInfo analyticsInfo;

  /**
   * Starts with null references and flags 0; DeviceFilterRequestBuilder fills it through the
   * static setters.
   */
  DeviceFilterRequest() {}

  static void setFlags(DeviceFilterRequest request, int flags) {
    request.flags = flags;
  }

  static void setListener(
      DeviceFilterRequest request, DeviceAvailabilityListener deviceAvailabilityListener) {
    request.listener = deviceAvailabilityListener;
  }

  /**
   * Stores the caller's array itself, so later changes to that array's elements show up in this
   * request and in what it writes.
   */
  static void setFilters(DeviceFilterRequest request, DeviceFilter[] filters) {
    request.filters = filters;
  }

  static void setAnalyticsInfo(DeviceFilterRequest request, AnalyticsInfo analyticsInfo) {
    request.analyticsInfo = analyticsInfo;
  }

  static void setStatusCallback(DeviceFilterRequest request, IStatusCallback statusCallback) {
    request.statusCallback = statusCallback;
  }

  DeviceFilterRequest(
      DeviceFilter[] filters,
      IBinder iListener,
      int flags,
      IBinder iStatusCallback,
      AnalyticsInfo analyticsInfo) {
    DeviceAvailabilityListener listener = null;
    // A null listener binder leaves listener null. Otherwise a binder from this process that
    // declares IDeviceAvailabilityListener is used as is, and any other binder is wrapped in
    // DeviceAvailabilityListenerProxy.
    if (iListener != null) {
      IInterface queriedLocalInterface =
          iListener.queryLocalInterface(
              "com.google.android.gms.dtdi.core.internal.IDeviceAvailabilityListener");
      if (queriedLocalInterface instanceof DeviceAvailabilityListener) {
        listener = (DeviceAvailabilityListener) queriedLocalInterface;
      } else {
        listener = new DeviceAvailabilityListenerProxy(iListener);
      }
    }
    // asInterface maps a null binder to null, and writeToParcel then writes a null binder for
    // field 4.
    IStatusCallback statusCallback = IStatusCallback.Stub.asInterface(iStatusCallback);
    this.filters = filters;
    this.listener = listener;
    this.flags = flags;
    this.statusCallback = statusCallback;
    this.analyticsInfo = analyticsInfo;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(out);
    // The bare flags here is the Parcelable write-flags parameter, which shadows the field. The
    // request's own flag bits are written from this.flags as field 3.
    SafeParcelWriter.writeTypedArray(out, 1, this.filters, flags, false);
    SafeParcelWriter.writeIBinder(
        out, 2, this.listener == null ? null : this.listener.asBinder(), false);
    SafeParcelWriter.writeInt(out, 3, this.flags);
    SafeParcelWriter.writeIBinder(
        out, 4, this.statusCallback == null ? null : this.statusCallback.asBinder(), false);
    SafeParcelWriter.writeParcelable(out, 5, this.analyticsInfo, flags, false);
    SafeParcelWriter.finishObjectHeader(out, header);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof DeviceFilterRequest) {
      DeviceFilterRequest request = (DeviceFilterRequest) o;
      // Arrays.equals compares the filters element by element, so two requests built from distinct
      // arrays holding equal filters compare equal, as do two null arrays. flags is boxed for
      // Objects.equal.
      if (Arrays.equals(this.filters, request.filters)
          && Objects.equal(this.listener, request.listener)
          && Objects.equal(this.flags, request.flags)
          && Objects.equal(this.statusCallback, request.statusCallback)
          && Objects.equal(this.analyticsInfo, request.analyticsInfo)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode keeps the hash in step with the content-based equals; hashing the array
    // reference would give equal requests different hashes.
    return Objects.hashCode(
        Arrays.hashCode(this.filters),
        this.listener,
        this.flags,
        this.statusCallback,
        this.analyticsInfo);
  }
}
