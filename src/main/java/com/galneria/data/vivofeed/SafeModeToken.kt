/*
 * Gson-mapped pair of optional strings, each null when its JSON key is absent.
 */
package com.galneria.data.vivofeed

import com.google.gson.annotations.SerializedName

data class SafeModeToken(
    @SerializedName("enabled")
    val enabled: String? = null,
    @SerializedName("token")
    val token: String? = null
)
