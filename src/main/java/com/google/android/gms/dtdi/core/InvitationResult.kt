/*
 * Carries the selected device, a status code, analytics info and a requested-action code as a
 * parcelable. Every field is private and exposed only through the getters that the annotations
 * name. writeToParcel writes ids 1 to 4 to match those annotations, nesting the device and the
 * analytics info as parcelables.
 */
package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.annotation.KeepForSdk
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

@KeepForSdk
@SafeParcelable.Class(creator = "InvitationResultCreator")
class InvitationResult @SafeParcelable.Constructor constructor(
    @SafeParcelable.Field(id = 1, getter = "getDevice") @SafeParcelable.Param(id = 1)
    private val device: SelectedDevice,
    @SafeParcelable.Field(id = 2, getter = "getStatus") @SafeParcelable.Param(id = 2)
    private val status: Int,
    @SafeParcelable.Field(id = 3, getter = "getAnalyticsInfo") @SafeParcelable.Param(id = 3)
    private val analyticsInfo: AnalyticsInfo,
    @SafeParcelable.Field(id = 4, getter = "getRequestedAction") @SafeParcelable.Param(id = 4)
    private val requestedAction: Int
) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val start = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeParcelable(dest, 1, device, flags, false)
        SafeParcelWriter.writeInt(dest, 2, status)
        SafeParcelWriter.writeParcelable(dest, 3, analyticsInfo, flags, false)
        SafeParcelWriter.writeInt(dest, 4, requestedAction)
        SafeParcelWriter.finishObjectHeader(dest, start)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<InvitationResult> = InvitationResultCreator()
    }
}
