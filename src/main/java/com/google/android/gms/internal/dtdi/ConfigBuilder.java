/*
 * Fluent builder that fills one DevicePickerRequest through its static setters, each setter
 * returning this so calls can be chained.
 */
package com.google.android.gms.internal.dtdi;

import com.google.android.gms.dtdi.core.AnalyticsInfo;
import com.google.android.gms.dtdi.core.WakeUpRequest;

public final class ConfigBuilder {
  /**
   * Created once per builder, so every build() call returns this same mutable object and later
   * setter calls still change it.
   */
  private final DevicePickerRequest request = new DevicePickerRequest();

  public final ConfigBuilder setChannel(PickerCallback callback) {
    DevicePickerRequest.setCallback(request, callback);
    return this;
  }

  public final ConfigBuilder setFlags(int flags) {
    DevicePickerRequest.setFlags(request, flags);
    return this;
  }

  /**
   * Despite its name, this hands the value to DevicePickerRequest.setOptions.
   */
  public final ConfigBuilder setChannelInfo(zzgg channelInfo) {
    DevicePickerRequest.setOptions(request, channelInfo);
    return this;
  }

  public final ConfigBuilder setAnalyticsInfo(AnalyticsInfo analyticsInfo) {
    DevicePickerRequest.setAnalyticsInfo(request, analyticsInfo);
    return this;
  }

  public final ConfigBuilder setWakeUpRequest(WakeUpRequest wakeUpRequest) {
    DevicePickerRequest.setWakeUpRequest(request, wakeUpRequest);
    return this;
  }

  public final DevicePickerRequest build() {
    return request;
  }
}
