/*
 * A token reply; isSuccess needs status "OK" in any letter case and non-blank data.
 */
package com.lannolor.aztecavideo.mediastream.data

data class DrmTokenResponse(
    val status: String = "",
    val data: String = "",
) {
    fun isSuccess(): Boolean = status.equals("OK", ignoreCase = true) && data.isNotBlank()
}
