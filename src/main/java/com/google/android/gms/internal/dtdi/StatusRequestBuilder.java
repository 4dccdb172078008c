/*
 * Fills one StatusRequest, created with the builder, through StatusRequest's static setters, and
 * returns the builder from each so calls chain.
 */
package com.google.android.gms.internal.dtdi;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.dtdi.core.AnalyticsInfo;

/** Builder for a {@link StatusRequest}. */
public final class StatusRequestBuilder {
  private final StatusRequest request;

  public StatusRequestBuilder() {
    this.request = new StatusRequest();
  }

  public StatusRequestBuilder setFlags(int flags) {
    StatusRequest.setFlags(request, flags);
    return this;
  }

  public StatusRequestBuilder setAnalyticsInfo(AnalyticsInfo analyticsInfo) {
    StatusRequest.setAnalyticsInfo(request, analyticsInfo);
    return this;
  }

  public StatusRequestBuilder setStatusCallback(IStatusCallback statusCallback) {
    StatusRequest.setStatusCallback(request, statusCallback);
    return this;
  }

  /**
   * Returns that same instance, not a copy, so later setter calls still change it.
   */
  public StatusRequest build() {
    return request;
  }
}
