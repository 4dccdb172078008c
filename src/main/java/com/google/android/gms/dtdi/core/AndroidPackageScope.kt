/*
 * Wraps an application package name in a data class, so equality and hashing follow the name
 * alone. It travels between processes as a safe parcel with a single string field, id 1, the same
 * id the constructor parameter declares for AndroidPackageScopeCreator.
 */
package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/** Android Package scope, identified by the package name of an application. */
@SafeParcelable.Class(creator = "AndroidPackageScopeCreator")
public data class AndroidPackageScope
@SafeParcelable.Constructor
constructor(
  /** Package name of the application. */
  @SafeParcelable.Field(getter = "getPackageName", id = 1) @SafeParcelable.Param(id = 1) val packageName: String
) : AbstractSafeParcelable() {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    val headerStart = SafeParcelWriter.beginObjectHeader(dest)

    SafeParcelWriter.writeString(dest, 1, packageName, false)

    SafeParcelWriter.finishObjectHeader(dest, headerStart)
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<AndroidPackageScope> = AndroidPackageScopeCreator()
  }
}
