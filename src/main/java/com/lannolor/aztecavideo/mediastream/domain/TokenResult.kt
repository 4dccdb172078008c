/*
 * Either an access token, or an error with a code, a message and an isAuthError flag that defaults
 * to false.
 */
package com.lannolor.aztecavideo.mediastream.domain

sealed class TokenResult {
    data class Success(val accessToken: String) : TokenResult()
    data class Error(
        val code: String,
        val message: String,
        val isAuthError: Boolean = false
    ) : TokenResult()
}
