/*
 * Wraps one IntentSender so it can travel inside a SafeParcelable: writeToParcel writes it as
 * field 1, and getIntentSender reads it back. Equality and hashing use the wrapped sender alone.
 */
package com.google.android.gms.internal.dtdi;

import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Wrapper for IntentSender to provide an AIDL-usable object. */
public final class IntentSenderParcel extends AbstractSafeParcelable {

  public static final Parcelable.Creator<IntentSenderParcel> CREATOR =
      new IntentSenderParcelCreator();

  private IntentSender intentSender;

  /**
   * Leaves intentSender null; the package constructor is the way to give the wrapper a value.
   */
  private IntentSenderParcel() {}

  IntentSenderParcel(IntentSender intentSender) {
    this.intentSender = intentSender;
  }

  /**
   * May return null when the wrapper holds no sender, for instance after the no-argument
   * constructor.
   */
  public IntentSender getIntentSender() {
    return this.intentSender;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeParcelable(out, 1, this.intentSender, flags, false);
    SafeParcelWriter.finishObjectHeader(out, header);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof IntentSenderParcel) {
      IntentSenderParcel parcel = (IntentSenderParcel) o;
      return Objects.equal(this.intentSender, parcel.intentSender);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.intentSender);
  }
}
