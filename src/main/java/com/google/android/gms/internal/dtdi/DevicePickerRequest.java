/*
 * Carries the inputs for creating a device picker intent: the zzgg options value, a timestamp, a
 * PickerCallback that receives the result, a wake-up request, analytics info and flag bits. It
 * crosses process boundaries as a SafeParcelable. writeToParcel writes it as ids 1 to 6, and the
 * IBinder constructor rebuilds it, turning the callback binder back into a PickerCallback. Package
 * code fills a fresh instance through the static setters, and equals and hashCode cover all six
 * fields.
 */
package com.google.android.gms.internal.dtdi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dtdi.core.AnalyticsInfo;
import com.google.android.gms.dtdi.core.WakeUpRequest;

/** Request to create the Intent for the DevicePicker. */
public final class DevicePickerRequest extends AbstractSafeParcelable {

  public static final Parcelable.Creator<DevicePickerRequest> CREATOR =
      new DevicePickerRequestCreator();

  private zzgg options;

  private long timestamp;

  /** Receives the created intent. */
  private PickerCallback callback;

  private WakeUpRequest wakeUpRequest;

  private AnalyticsInfo analyticsInfo;

  private int flags;

  /**
   * Leaves references null and timestamp and flags 0. There is no static setter for timestamp, so
   * a request built this way keeps timestamp 0 unless the full constructor is used.
   */
  DevicePickerRequest() {}

  static void setOptions(DevicePickerRequest request, zzgg options) {
    request.options = options;
  }

  DevicePickerRequest(
      zzgg options,
      long timestamp,
      IBinder iCallback,
      WakeUpRequest wakeUpRequest,
      AnalyticsInfo analyticsInfo,
      int flags) {
    PickerCallback callback = null;
    // No binder leaves callback null. A binder from this process that declares
    // ICreateDevicePickerIntentCallback is used directly, and any other binder is wrapped in
    // DevicePickerCallbackProxy.
    if (iCallback != null) {
      IInterface queriedLocalInterface =
          iCallback.queryLocalInterface(
              "com.google.android.gms.dtdi.core.internal.ICreateDevicePickerIntentCallback");
      if (queriedLocalInterface instanceof PickerCallback) {
        callback = (PickerCallback) queriedLocalInterface;
      } else {
        callback = new DevicePickerCallbackProxy(iCallback);
      }
    }
    this.options = options;
    this.timestamp = timestamp;
    this.callback = callback;
    this.wakeUpRequest = wakeUpRequest;
    this.analyticsInfo = analyticsInfo;
    this.flags = flags;
  }

  static void setCallback(DevicePickerRequest request, PickerCallback callback) {
    request.callback = callback;
  }

  static void setWakeUpRequest(DevicePickerRequest request, WakeUpRequest wakeUpRequest) {
    request.wakeUpRequest = wakeUpRequest;
  }

  static void setFlags(DevicePickerRequest request, int flags) {
    request.flags = flags;
  }

  static void setAnalyticsInfo(DevicePickerRequest request, AnalyticsInfo analyticsInfo) {
    request.analyticsInfo = analyticsInfo;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The flags parameter passed for the parcelable fields shadows the field of the same name;
    // field 6 is written from this.flags, the request's own bits.
    int header = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeParcelable(out, 1, this.options, flags, false);
    SafeParcelWriter.writeLong(out, 2, this.timestamp);
    SafeParcelWriter.writeIBinder(out, 3, this.callback == null ? null : this.callback.asBinder(), false);
    SafeParcelWriter.writeParcelable(out, 4, this.wakeUpRequest, flags, false);
    SafeParcelWriter.writeParcelable(out, 5, this.analyticsInfo, flags, false);
    SafeParcelWriter.writeInt(out, 6, this.flags);
    SafeParcelWriter.finishObjectHeader(out, header);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof DevicePickerRequest) {
      DevicePickerRequest request = (DevicePickerRequest) o;
      // timestamp and flags are boxed, so Objects.equal compares their values; callback equality
      // depends on the callback objects' own equals.
      return Objects.equal(this.options, request.options)
          && Objects.equal(this.timestamp, request.timestamp)
          && Objects.equal(this.callback, request.callback)
          && Objects.equal(this.wakeUpRequest, request.wakeUpRequest)
          && Objects.equal(this.analyticsInfo, request.analyticsInfo)
          && Objects.equal(this.flags, request.flags);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        this.options,
        this.timestamp,
        this.callback,
        this.wakeUpRequest,
        this.analyticsInfo,
        this.flags);
  }
}
