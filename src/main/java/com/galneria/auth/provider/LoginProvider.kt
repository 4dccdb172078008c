/*
 * Adapts a fixed access token to the AWS mobile IdentityProvider interface, with the login key set
 * to Google's accounts domain. The map carries the profile fields built by GoogleAuthProvider.
 */
package com.galneria.auth.provider

import android.content.Context
import com.amazonaws.mobile.auth.core.IdentityProvider
import com.amazonaws.mobile.config.AWSConfiguration

class LoginProvider(private val access_token: String,private val provider: String, val map: Map<String, String>): IdentityProvider {
    override fun getToken(): String {
        return access_token
    }

    /**
     * Returns the stored token unchanged, so no new token is ever requested.
     */
    override fun refreshToken(): String {
        return access_token
    }

    fun getProviderName(): String {
        return provider
    }

    override fun getDisplayName(): String {
        return ""
    }

    override fun getCognitoLoginKey(): String {
        return "accounts.google.com"
    }

    override fun refreshUserSignInState(): Boolean {
        return true
    }

    override fun signOut() {}

    override fun initialize(context: Context?, configuration: AWSConfiguration?) {}
}
