// Stand-in for the AWS Mobile SDK's sign-in provider interface (aws-android-sdk-auth-core), which
// isn't served here: the members that com.galneria.auth.provider.LoginProvider implements, so the
// app's login can hand its provider token to AuthViewModel.federateLogin.
package com.amazonaws.mobile.auth.core

import android.content.Context
import com.amazonaws.mobile.config.AWSConfiguration

interface IdentityProvider {
    fun getDisplayName(): String
    fun getCognitoLoginKey(): String
    fun initialize(context: Context?, configuration: AWSConfiguration?)
    fun refreshUserSignInState(): Boolean
    fun getToken(): String
    fun refreshToken(): String
    fun signOut()
}
