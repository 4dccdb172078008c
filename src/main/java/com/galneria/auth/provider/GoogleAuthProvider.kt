/*
 * Runs Google sign-in and turns its result into a federated login. The caller launches
 * getSigninIntent and then passes the returned task to cognitoSignIn. That method copies profile
 * fields into the shared AuthViewModel and exchanges the server auth code for an access token over
 * HTTP. It wraps the token in a LoginProvider for viewModel.federateLogin, and once that succeeds
 * it stores the account's details and calls onSuccess.
 */
package com.galneria.auth.provider

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.galneria.auth.R
import com.galneria.auth.data.UserDataEnum
import com.galneria.auth.viewModel.AuthViewModel
import com.galneria.data.retrofit.RetrofitInstance
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URLDecoder

class GoogleAuthProvider(val context : Context, val viewModel: AuthViewModel) {
    val serverClientId  = context.getString(R.string.google_client_id)
    val identifier = "GoogleAuthProvider"
    /**
     * Built on first use. Asking for both an ID token and a server auth code with the same client
     * ID is what lets cognitoSignIn exchange the code later.
     */
    private val mGoogleSignInClient: GoogleSignInClient by lazy {
        GoogleSignIn.getClient(context,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(serverClientId)
                .requestServerAuthCode(serverClientId)
                .requestScopes(Scope("email"),
                    Scope("profile"),
                    Scope("openid"))
                .build())
    }
    private val _isLoading = MutableLiveData<Boolean>(true)
    /**
     * This exposes the same LiveData object, so observers see the false set when the token
     * exchange or the login fails.
     */
    val isLoading = _isLoading
    val TAG = "GoogleAuthProvider"

    fun getSigninIntent(): Intent {
        return mGoogleSignInClient.signInIntent
    }

    fun cognitoSignIn(context: Context, session: Task<GoogleSignInAccount>, onSuccess: () -> Unit) {
        // Only a successful sign-in task continues; otherwise the failure is just logged and
        // onSuccess is never called.
        if (session.isSuccessful) {
            try {
                // The linked map keeps insertion order. Missing names or IDs become empty strings,
                // while email goes through toString, so a null email becomes the text "null".
                val identityProvider = linkedMapOf(
                    "givenName" to (session.result?.givenName ?: ""),
                    "familyName" to (session.result?.familyName ?: ""),
                    "name" to (session.result?.displayName ?: ""),
                    "id" to (session.result?.id ?: ""),
                    "provider" to (identifier),
                    "email" to (session.result.email.toString())
                )
                viewModel.name = session.result?.displayName ?: ""
                viewModel.setInitialsFromUser(
                    session.result?.givenName,
                    session.result?.familyName
                )
                viewModel.setEmail(session.result.email.toString())

                // Any exception from the token exchange or the login is logged and ends loading,
                // and onSuccess is then never called.
                CoroutineScope(Job() + Dispatchers.Main).launch {
                    try {

                        // The server auth code is percent-decoded before it is sent in the
                        // exchange request.
                        val authCode = URLDecoder.decode(
                            "${session.result.serverAuthCode}")
                        // This is an OAuth 2.0 authorization code grant, sent with the client ID
                        // and secret read from string resources.
                        val tokenExchangeRequest = RetrofitInstance.webRequest.getAccessToken(
                            context.getString(R.string.google_token_url),
                            authCode,
                            context.getString(R.string.google_client_id),
                            context.getString(R.string.google_client_secret),
                            "",
                            "authorization_code").await()
                        val jsonObject = JSONObject(tokenExchangeRequest)
                        // optString yields an empty string when the response has no access_token,
                        // and the login still proceeds with it.
                        val access_token = jsonObject.optString("access_token")

                        Log.i(TAG, "contexxt: " + context)

                        val googleProvider = LoginProvider(access_token,"google", identityProvider)
                        // The callback runs only after the federated login succeeds. It records
                        // the provider and then re-reads the last signed-in Google account to
                        // persist its details.
                        viewModel.federateLogin(googleProvider,context,successCallback =  {
                            viewModel.setProvider(identifier)
                            val account = GoogleSignIn.getLastSignedInAccount(context)
                            if (account != null) {
                                val name = account.displayName
                                val photoUrl = account.photoUrl
                                val email = account.email
                                // A null email is saved as an empty string, while a null name or
                                // photo URL is simply not saved.
                                viewModel.saveEmail(context, email ?: "")
                                name?.let { viewModel.saveUser(context, UserDataEnum.PROFILE_NAME, it) }
                                photoUrl?.let {viewModel.saveUser(context, UserDataEnum.PROFILE_URL, photoUrl.toString())}
                            }
                            onSuccess()
                        })

                    } catch (e: Exception) {
                        Log.e(
                            TAG,
                            e.toString()
                        )
                        _isLoading.value = false
                    }
                }
            } catch (e: ApiException) {
                e.printStackTrace()
            }
        } else {
            Log.d("LoginGoogle", "Failed")
        }
    }
}
