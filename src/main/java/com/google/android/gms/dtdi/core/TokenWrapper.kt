/*
 * Wraps a remote device's IBinder token so it can be parcelled as SafeParcel field 1 and compared
 * by value: equality and hashing both defer to the token, so two wrappers of the same binder act
 * as the same key in a map or set.
 */
package com.google.android.gms.dtdi.core

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/** A wrapper for the remote device token. */
@SafeParcelable.Class(creator = "TokenWrapperCreator")
class TokenWrapper @SafeParcelable.Constructor constructor(
  @SafeParcelable.Param(id = 1)
  @SafeParcelable.Field(getter = "getToken", id = 1)
  private val token: IBinder,
) : AbstractSafeParcelable() {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    val header = SafeParcelWriter.beginObjectHeader(dest)
    SafeParcelWriter.writeIBinder(
      dest,
      1,
      token,
      false,
    )
    SafeParcelWriter.finishObjectHeader(dest, header)
  }

  override fun hashCode(): Int = token.hashCode()

  /**
   * Equality uses the token's own equals, matching hashCode, so equal wrappers always share a
   * hash.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TokenWrapper) return false
    return token == other.token
  }

  override fun toString(): String = "TokenWrapper(token=$token)"

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TokenWrapper> = TokenWrapperCreator()
  }
}
