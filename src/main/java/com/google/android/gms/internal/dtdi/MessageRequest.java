/*
 * Parcelable request that carries a text message with its owner token, channel tag, channel info
 * and an optional status callback. SendMessageParamsBuilder fills an empty instance through the
 * static setters, writeToParcel writes the five fields by id, and MessageRequestCreator reads them
 * back into the full constructor, which turns the callback binder into an interface again.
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

/** Request carrying a text message on a channel. Built with {@link SendMessageParamsBuilder}. */
public final class MessageRequest extends AbstractSafeParcelable {

  public static final Parcelable.Creator<MessageRequest> CREATOR = new MessageRequestCreator();

  private TokenWrapper owner;

  private String message;

  /**
   * Held as an interface but crosses the parcel as its binder, field id 3.
   */
  private IStatusCallback statusCallback;

  /**
   * Holds the channel name; SendMessageParamsBuilder.setChannelName stores into this field.
   */
  private String tag;

  private ChannelInfo channelInfo;

  /**
   * Empty instance for the builder; every field starts null.
   */
  MessageRequest() {}

  MessageRequest(
      TokenWrapper owner, String message, IBinder iStatusCallback, String tag, ChannelInfo channelInfo) {
    this.owner = owner;
    this.message = message;
    // A null binder gives a null callback, which writeToParcel then leaves out.
    this.statusCallback = IStatusCallback.Stub.asInterface(iStatusCallback);
    this.tag = tag;
    this.channelInfo = channelInfo;
  }

  /**
   * These static setters change an existing request in place; SendMessageParamsBuilder calls them.
   */
  static void setOwner(MessageRequest request, TokenWrapper owner) {
    request.owner = owner;
  }

  static void setMessage(MessageRequest request, String message) {
    request.message = message;
  }

  static void setStatusCallback(MessageRequest request, IStatusCallback statusCallback) {
    request.statusCallback = statusCallback;
  }

  static void setTag(MessageRequest request, String tag) {
    request.tag = tag;
  }

  static void setChannelInfo(MessageRequest request, ChannelInfo channelInfo) {
    request.channelInfo = channelInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof MessageRequest) {
      MessageRequest request = (MessageRequest) o;
      // All five fields must match, and a null field equals only another null.
      return Objects.equal(this.owner, request.owner)
          && Objects.equal(this.message, request.message)
          && Objects.equal(this.statusCallback, request.statusCallback)
          && Objects.equal(this.tag, request.tag)
          && Objects.equal(this.channelInfo, request.channelInfo);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.owner, this.message, this.statusCallback, this.tag, this.channelInfo);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(out);
    // The final false means a null value is left out rather than written, so MessageRequestCreator
    // keeps its null default for that id.
    SafeParcelWriter.writeParcelable(out, 1, this.owner, flags, false);
    SafeParcelWriter.writeString(out, 2, this.message, false);
    // asBinder is called only on a non-null callback.
    SafeParcelWriter.writeIBinder(
        out, 3, this.statusCallback == null ? null : this.statusCallback.asBinder(), false);
    SafeParcelWriter.writeString(out, 4, this.tag, false);
    SafeParcelWriter.writeParcelable(out, 5, this.channelInfo, flags, false);
    SafeParcelWriter.finishObjectHeader(out, header);
  }
}
