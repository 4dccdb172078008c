/*
 * Carries one payload of bytes with its owner token, status callback, tag and channel info, and
 * moves it across processes as a SafeParcelable. PayloadRequestBuilder fills a fresh instance
 * through the static setters. The constructor taking an IBinder rebuilds it from parcel values,
 * turning the status binder back into an IStatusCallback. writeToParcel writes the five values
 * under ids 1 to 5, and equals and hashCode compare the payload by content and the other fields
 * one by one.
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

import java.util.Arrays;

/** Request carrying a payload. This must be created through a {@link PayloadRequestBuilder}. */
public final class PayloadRequest extends AbstractSafeParcelable {

  public static final Parcelable.Creator<PayloadRequest> CREATOR = new PayloadRequestCreator();

  private TokenWrapper owner;

  private byte[] payload;

  private IStatusCallback statusCallback;

  private String tag;

  private ChannelInfo channelInfo;

  /**
   * Leaves every field null until the builder's setters run.
   */
  PayloadRequest() {}

  static void setChannelInfo(PayloadRequest request, ChannelInfo channelInfo) {
    request.channelInfo = channelInfo;
  }

  static void setTag(PayloadRequest request, String tag) {
    request.tag = tag;
  }

  /**
   * Keeps the caller's array rather than copying it, so writing into that array afterwards changes
   * both the payload this request sends and its hash.
   */
  static void setPayload(PayloadRequest request, byte[] payload) {
    request.payload = payload;
  }

  static void setStatusCallback(PayloadRequest request, IStatusCallback statusCallback) {
    request.statusCallback = statusCallback;
  }

  static void setOwner(PayloadRequest request, TokenWrapper owner) {
    request.owner = owner;
  }

  PayloadRequest(
      TokenWrapper owner,
      byte[] payload,
      IBinder iStatusCallback,
      String tag,
      ChannelInfo channelInfo) {
    // A null binder gives a null callback here, and writeToParcel turns that back into a null
    // binder for field 3.
    IStatusCallback statusCallback = IStatusCallback.Stub.asInterface(iStatusCallback);

    this.owner = owner;
    this.payload = payload;
    this.statusCallback = statusCallback;
    this.tag = tag;
    this.channelInfo = channelInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o instanceof PayloadRequest) {
      PayloadRequest payloadRequest = (PayloadRequest) o;
      // Arrays.equals compares payload bytes, so two requests with separate arrays both holding
      // {1, 2} are equal; Arrays.hashCode below keeps hashCode consistent with that.
      if (Objects.equal(this.owner, payloadRequest.owner)
          && Arrays.equals(this.payload, payloadRequest.payload)
          && Objects.equal(this.statusCallback, payloadRequest.statusCallback)
          && Objects.equal(this.tag, payloadRequest.tag)
          && Objects.equal(this.channelInfo, payloadRequest.channelInfo)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        this.owner,
        Arrays.hashCode(this.payload),
        this.statusCallback,
        this.tag,
        this.channelInfo);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeParcelable(out, 1, this.owner, flags, false);
    SafeParcelWriter.writeByteArray(out, 2, this.payload, false);
    SafeParcelWriter.writeIBinder(
        out, 3, this.statusCallback == null ? null : this.statusCallback.asBinder(), false);
    SafeParcelWriter.writeString(out, 4, this.tag, false);
    SafeParcelWriter.writeParcelable(out, 5, this.channelInfo, flags, false);
    SafeParcelWriter.finishObjectHeader(out, header);
  }
}
