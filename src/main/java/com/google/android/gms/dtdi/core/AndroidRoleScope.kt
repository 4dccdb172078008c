package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/** SafeParcelable Android Role scope, used to represent a permission for an Android Platform feature. */
@SafeParcelable.Class(creator = "AndroidRoleScopeCreator")
public data class AndroidRoleScope
/**
 * The default of 0 equals AndroidRoleScopes.UNKNOWN. The value is a plain Int and is not checked
 * against the defined scopes.
 */
@SafeParcelable.Constructor
constructor(
  /** [AndroidRoleScopes] that represents a user defined role for the device. */
  @SafeParcelable.Field(
    defaultValue = "0",
    getter = "getScope",
    id = 1,
  ) @SafeParcelable.Param(id = 1) val scope: Int
) : AbstractSafeParcelable() {
  // The scope is written unchanged as field 1, so unknown or out-of-range values pass through.
  override fun writeToParcel(dest: Parcel, flags: Int) {
    val headerStart = SafeParcelWriter.beginObjectHeader(dest)

    SafeParcelWriter.writeInt(dest, 1, scope)

    SafeParcelWriter.finishObjectHeader(dest, headerStart)
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<AndroidRoleScope> = AndroidRoleScopeCreator()
  }
}
