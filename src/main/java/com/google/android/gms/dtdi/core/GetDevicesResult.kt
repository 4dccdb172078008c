/*
 * Pairs the selected devices with their analytics info as a parcelable. DtdiClient builds it from
 * the picker result, and a Builder can assemble it. Two results are equal by value over both
 * fields. writeToParcel writes the devices as a typed list under id 1 and the analytics info as a
 * nested parcelable under id 2. It also implements ReflectedParcelable.
 */
package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.ReflectedParcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

@SafeParcelable.Class(creator = "GetDevicesResultCreator")
class GetDevicesResult @SafeParcelable.Constructor constructor(
    @SafeParcelable.Field(id = 1, getter = "getDevices") @SafeParcelable.Param(id = 1)
    val devices: List<SelectedDevice>,
    @SafeParcelable.Field(id = 2, getter = "getAnalyticsInfo") @SafeParcelable.Param(id = 2)
    val analyticsInfo: AnalyticsInfo,
) : AbstractSafeParcelable(), ReflectedParcelable {

    /**
     * Both setters must be called before build(), or checkNotNull throws IllegalStateException.
     * Each setter returns the builder through apply, so calls chain.
     */
    class Builder {

        private var devices: List<SelectedDevice>? = null
        private var analyticsInfo: AnalyticsInfo? = null
        fun setDevices(devices: List<SelectedDevice>) = apply { this.devices = devices }

        fun setAnalyticsInfo(analyticsInfo: AnalyticsInfo) = apply {
            this.analyticsInfo = analyticsInfo
        }

        fun build() = GetDevicesResult(
            checkNotNull(devices),
            checkNotNull(analyticsInfo)
        )
    }

    /**
     * Lists compare element by element, so two results holding the same devices in a different
     * order are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetDevicesResult) return false
        if (devices != other.devices) return false
        if (analyticsInfo != other.analyticsInfo) return false

        return true
    }

    /**
     * Kept consistent with equals. For example, a devices hash of 1 and an analytics hash of 2
     * give 31 * 1 + 2 = 33.
     */
    override fun hashCode(): Int {
        var result = devices.hashCode()
        result = 31 * result + analyticsInfo.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val start = SafeParcelWriter.beginObjectHeader(dest)
        // writeTypedList writes each SelectedDevice through that device's own writeToParcel.
        SafeParcelWriter.writeTypedList(dest, 1, devices, false)
        SafeParcelWriter.writeParcelable(dest, 2, analyticsInfo, flags, false)
        SafeParcelWriter.finishObjectHeader(dest, start)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<GetDevicesResult> = GetDevicesResultCreator()
    }
}
