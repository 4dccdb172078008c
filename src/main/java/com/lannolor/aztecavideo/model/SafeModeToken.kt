/*
 * Carries a safe-mode flag, token and message through Android Parcels or builds them from a
 * loosely typed map, falling back to false and empty strings whenever a value is missing or of the
 * wrong type.
 */
package com.lannolor.aztecavideo.model

import android.os.Parcel
import android.os.Parcelable

class SafeModeToken() : Parcelable {

    var enabled: Boolean = false
    var token: String = ""
    var message: String = ""

    /**
     * Reads in the same order writeToParcel writes (flag, token, message); reordering either side
     * misaligns the fields.
     */
    constructor(parcel: Parcel) : this() {
        enabled = (parcel.readValue(Boolean::class.java.classLoader) as? Boolean) ?: false
        token = parcel.readString() ?: ""
        message = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(enabled)
        parcel.writeString(token)
        parcel.writeString(message)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SafeModeToken> {
        override fun createFromParcel(parcel: Parcel): SafeModeToken {
            return SafeModeToken(parcel)
        }

        override fun newArray(size: Int): Array<SafeModeToken?> {
            return arrayOfNulls(size)
        }

        fun fromMap(map: Map<String, Any?>?): SafeModeToken? {
            if (map == null) return null
            return SafeModeToken().apply {
                // Takes a Boolean as is, or a String via toBoolean, which is true only for "true"
                // in any letter case; anything else gives false.
                enabled = when (val v = map["enabled"]) {
                    is Boolean -> v
                    is String -> v.toBoolean()
                    else -> false
                }
                token = map["token"] as? String ?: ""
                message = map["message"] as? String ?: ""
            }
        }
    }

    override fun toString(): String {
        return "SafeModeToken(enabled=$enabled, token='${token.take(20)}...', message='$message')"
    }
}
