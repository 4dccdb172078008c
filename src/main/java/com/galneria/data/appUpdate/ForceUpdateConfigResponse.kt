/*
 * Gson model whose optional android key carries the Android update settings.
 */
package com.galneria.data.appUpdate

import com.google.gson.annotations.SerializedName

data class ForceUpdateConfigResponse(
    @SerializedName("android") val android: UpdateConfigAndroid? = null,
)
