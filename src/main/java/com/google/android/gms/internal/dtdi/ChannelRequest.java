/*
 * Describes a request to open a payload channel and moves it between processes as a
 * SafeParcelable. Callers fill it through ChannelRequestBuilder, whose methods reach the
 * package-private static setters on one shared instance. The IBinder constructor instead rebuilds
 * the request from received binders, turning each one back into a PayloadCallback or
 * IStatusCallback. writeToParcel writes the five fields under ids 1 to 5, and equals and hashCode
 * cover the same five fields.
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
import com.google.android.gms.dtdi.core.ChannelInfo;
import com.google.android.gms.dtdi.core.TokenWrapper;

/**
 * Request for creating a payload channel. This must be created using {@link
 * ChannelRequestBuilder}.
 */
public final class ChannelRequest extends AbstractSafeParcelable {

  public static final Parcelable.Creator<ChannelRequest> CREATOR = new ChannelRequestCreator();

  private TokenWrapper owner;

  /** Callback for received payloads. */
  private PayloadCallback payloadCallback;

  /** Callback to receive the status of the request. */
  private IStatusCallback statusCallback;

  /** Client provided tag. */
  private String tag;

  private ChannelInfo channelInfo;

  /**
   * Leaves every field null; ChannelRequestBuilder starts from this and fills fields through the
   * static setters below.
   */
  ChannelRequest() {}

  /**
   * The static setters take the target request explicitly, so the builder can change a request
   * that has no public setters. Each one overwrites its field, so a later call for the same field
   * replaces the earlier value.
   */
  static void setPayloadCallback(ChannelRequest request, PayloadCallback callback) {
    request.payloadCallback = callback;
  }

  static void setChannelInfo(ChannelRequest request, ChannelInfo channelInfo) {
    request.channelInfo = channelInfo;
  }

  static void setTag(ChannelRequest request, String tag) {
    request.tag = tag;
  }

  static void setStatusCallback(ChannelRequest request, IStatusCallback statusCallback) {
    request.statusCallback = statusCallback;
  }

  static void setOwner(ChannelRequest request, TokenWrapper owner) {
    request.owner = owner;
  }

  ChannelRequest(
      TokenWrapper owner,
      IBinder iPayloadCallback,
      IBinder iStatusCallback,
      String tag,
      ChannelInfo channelInfo) {
    // Stays null when no payload binder was received, so writeToParcel then writes a null binder
    // for field 2.
    PayloadCallback payloadCallback = null;
    if (iPayloadCallback != null) {
      // A binder from this process that declares the IOnPayloadReceivedCallback descriptor yields
      // the local PayloadCallback directly; any other binder is wrapped in PayloadCallbackProxy.
      IInterface queriedLocalInterface =
          iPayloadCallback.queryLocalInterface(
              "com.google.android.gms.dtdi.core.internal.IOnPayloadReceivedCallback");
      if (queriedLocalInterface instanceof PayloadCallback) {
        payloadCallback = (PayloadCallback) queriedLocalInterface;
      } else {
        payloadCallback = new PayloadCallbackProxy(iPayloadCallback);
      }
    }
    // Stub.asInterface returns null for a null binder, so a missing status binder leaves
    // statusCallback null without a separate check.
    IStatusCallback statusCallback = IStatusCallback.Stub.asInterface(iStatusCallback);

    this.owner = owner;
    this.payloadCallback = payloadCallback;
    this.statusCallback = statusCallback;
    this.tag = tag;
    this.channelInfo = channelInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o instanceof ChannelRequest) {
      ChannelRequest request = (ChannelRequest) o;
      return (Objects.equal(this.owner, request.owner)
          && Objects.equal(this.payloadCallback, request.payloadCallback)
          && Objects.equal(this.statusCallback, request.statusCallback)
          && Objects.equal(this.tag, request.tag)
          && Objects.equal(this.channelInfo, request.channelInfo));
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        this.owner, this.payloadCallback, this.statusCallback, this.tag, this.channelInfo);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Field ids 1 to 5 identify each value inside the SafeParcel header, and renumbering one
    // changes the parcel layout. Callbacks travel as their binders, taken from asBinder.
    int header = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeParcelable(out, 1, this.owner, flags, false);
    SafeParcelWriter.writeIBinder(
        out, 2, this.payloadCallback == null ? null : this.payloadCallback.asBinder(), false);
    SafeParcelWriter.writeIBinder(
        out, 3, this.statusCallback == null ? null : this.statusCallback.asBinder(), false);
    SafeParcelWriter.writeString(out, 4, this.tag, false);
    SafeParcelWriter.writeParcelable(out, 5, this.channelInfo, flags, false);
    SafeParcelWriter.finishObjectHeader(out, header);
  }
}
