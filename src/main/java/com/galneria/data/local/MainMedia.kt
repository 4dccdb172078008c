/*
 * All nine fields are nullable and default to null, so MainMedia() with no arguments is valid;
 * safeModeConfig is untyped Any?.
 */
package com.galneria.data.local

data class MainMedia(
    val durationTime:String? = null,
    val safeModeConfig: Any? = null,
    val safeModeToken: SafeModeToken? = null,
    val vast: String? = null,
    val video: String? = null,
    val view: String? = null,
    val urlSafeConfig: String? = null,
    val assetKey: String? = null,
    val videoAssetId: String? = null,
)
