/*
 * Holds a role scope and a package scope, either of which may be null. It writes them as ids 1 and
 * 2 inside one object header and reads them back through RemoteAppScopeCreator, which expects the
 * same ids.
 */
package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

/** The scope an app on the remote device is woken up or selected with: a role, a package, or both. */
@SafeParcelable.Class(creator = "RemoteAppScopeCreator")
data class RemoteAppScope @SafeParcelable.Constructor constructor(
  @SafeParcelable.Field(getter = "getAndroidRoleScope", id = 1) @SafeParcelable.Param(id = 1) val androidRoleScope: AndroidRoleScope?,
  @SafeParcelable.Field(getter = "getAndroidPackageScope", id = 2) @SafeParcelable.Param(id = 2) val androidPackageScope: AndroidPackageScope?,
) : AbstractSafeParcelable() {
  /**
   * The ids written here must match the cases in RemoteAppScopeCreator, or that side skips the
   * field and leaves it null.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    val header = SafeParcelWriter.beginObjectHeader(dest)
    // Passing false omits a null scope entirely rather than writing a null marker; the reader then
    // leaves that field null.
    SafeParcelWriter.writeParcelable(dest, 1, androidRoleScope, flags, false)
    SafeParcelWriter.writeParcelable(dest, 2, androidPackageScope, flags, false)
    // Goes back and fills in the size at the header start, which the reader uses to find the
    // object's end.
    SafeParcelWriter.finishObjectHeader(dest, header)
  }

  /**
   * Exposed as a plain static field so that Android's Parcelable lookup and the Java creators that
   * nest this type, such as SelectedDeviceCreator and WakeUpRequestCreator, can reach it.
   */
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<RemoteAppScope> = RemoteAppScopeCreator()
  }
}
