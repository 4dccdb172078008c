/*
 * Fills one DeviceFilterRequest, made when the builder is constructed, through
 * DeviceFilterRequest's package-private static setters, and returns the builder from each so calls
 * chain. Unset fields keep their defaults: null references and flags 0.
 */
package com.google.android.gms.internal.dtdi;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.dtdi.core.AnalyticsInfo;
import com.google.android.gms.dtdi.core.DeviceFilter;

/**
 * A {@link DeviceFilterRequest} is created at this builder level. This is used for listening for
 * device availability based on a set of filters.
 */
public final class DeviceFilterRequestBuilder {

  private final DeviceFilterRequest request;

  public DeviceFilterRequestBuilder() {
    this.request = new DeviceFilterRequest();
  }

  public DeviceFilterRequestBuilder setFlags(int flags) {
    DeviceFilterRequest.setFlags(request, flags);
    return this;
  }

  public DeviceFilterRequestBuilder setListener(DeviceAvailabilityListener listener) {
    DeviceFilterRequest.setListener(request, listener);
    return this;
  }

  public DeviceFilterRequestBuilder setFilters(DeviceFilter[] filter) {
    DeviceFilterRequest.setFilters(request, filter);
    return this;
  }

  public DeviceFilterRequestBuilder setAnalyticsInfo(AnalyticsInfo analyticsInfo) {
    DeviceFilterRequest.setAnalyticsInfo(request, analyticsInfo);
    return this;
  }

  public DeviceFilterRequestBuilder setStatusCallback(IStatusCallback statusCallback) {
    DeviceFilterRequest.setStatusCallback(request, statusCallback);
    return this;
  }

  /**
   * Returns the same instance the setters change, not a copy, so a setter called after build still
   * alters the returned request.
   */
  public DeviceFilterRequest build() {
    return request;
  }
}
