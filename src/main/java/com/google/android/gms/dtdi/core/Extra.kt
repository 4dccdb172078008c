/*
 * Holds a parcelable key with an Int type code and up to five optional typed values. writeToParcel
 * writes all seven fields under ids 1 to 7, the same ids as the @Field and @Param annotations, so
 * that ExtraCreator can rebuild the object. Nothing here checks that the type code matches which
 * value is set, or that only one value is non-null.
 */
package com.google.android.gms.dtdi.core

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.common.internal.safeparcel.SafeParcelable

@SafeParcelable.Class(creator = "ExtraCreator")
class Extra @SafeParcelable.Constructor constructor(
    @SafeParcelable.Field(id = 1, getter = "getKey") @SafeParcelable.Param(id = 1)
    val key: String,
    @SafeParcelable.Field(id = 2, getter = "getType") @SafeParcelable.Param(id = 2)
    val type: Int,
    @SafeParcelable.Field(id = 3, getter = "getStringExtra") @SafeParcelable.Param(id = 3)
    val stringExtra: String? = null,
    @SafeParcelable.Field(id = 4, getter = "getBooleanExtra") @SafeParcelable.Param(id = 4)
    val booleanExtra: Boolean? = null,
    @SafeParcelable.Field(id = 5, getter = "getIntExtra") @SafeParcelable.Param(id = 5)
    val intExtra: Int? = null,
    @SafeParcelable.Field(id = 6, getter = "getByteArrayExtra") @SafeParcelable.Param(id = 6)
    val byteArrayExtra: ByteArray? = null,
    @SafeParcelable.Field(id = 7, getter = "getLongExtra") @SafeParcelable.Param(id = 7)
    val longExtra: Long? = null
) : AbstractSafeParcelable() {
    /**
     * Field ids and types must stay in step with the annotations. Because writeNull is false, a
     * null optional value is left out of the parcel and not written as an explicit null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // beginObjectHeader returns the start position that finishObjectHeader needs to back-fill
        // the object's length, so the two calls must bracket all the field writes.
        val start = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeString(dest, 1, key, false)
        SafeParcelWriter.writeInt(dest, 2, type)
        SafeParcelWriter.writeString(dest, 3, stringExtra, false)
        SafeParcelWriter.writeBooleanObject(dest, 4, booleanExtra, false)
        SafeParcelWriter.writeIntegerObject(dest, 5, intExtra, false)
        SafeParcelWriter.writeByteArray(dest, 6, byteArrayExtra, false)
        SafeParcelWriter.writeLongObject(dest, 7, longExtra, false)
        SafeParcelWriter.finishObjectHeader(dest, start)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Extra> = ExtraCreator()
    }
}
