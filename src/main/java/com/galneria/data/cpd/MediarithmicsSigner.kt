/*
 * Signs request data with HMAC-SHA256 over UTF-8 bytes, keyed by the UTF-8 secret, and returns
 * single-line Base64 because of NO_WRAP.
 */
package com.galneria.data.cpd

import android.util.Base64

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object MediarithmicsSigner {

    fun signHmacSha256Base64(data: String, secretKey: String): String {
        // A fresh Mac per call means concurrent calls share no state.
        val mac = Mac.getInstance("HmacSHA256")
        val keySpec = SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "HmacSHA256")
        mac.init(keySpec)
        val rawHmac = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(rawHmac, Base64.NO_WRAP)
    }
}
