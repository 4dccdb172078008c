/*
 * Manages the user's login session: it turns a federated provider's token and profile into a JSON
 * login request, posts it to a server whose address and key come from remote config, and stores
 * the returned identifiers in shared preferences. Callers get results through Boolean callbacks,
 * optional success and logout hooks, and StateFlows for initials and private-login settings.
 * sessionStatus rebuilds the in-memory fields from keys that a previous login saved, and
 * logOutSession blanks those same keys and signs out of Google. adId stays empty until
 * getAdvertisingID completes, so any device data built before then carries an empty advertising
 * ID.
 */
package com.galneria.auth.viewModel

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amazonaws.mobile.auth.core.IdentityProvider
import com.galneria.auth.R
import com.galneria.auth.data.UserDataEnum
import com.galneria.auth.di.AuthRepository
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.provider.LoginProvider
import com.galneria.data.local.LoginPrivateCfg
import com.galneria.data.retrofit.HttpProvider
import com.galneria.data.retrofit.RetrofitInstance
import com.galneria.utils.sharedPrefs.SharedPrefUtils
import com.galneria.utils.strings.getInitials
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.cyvirix.data.di.DependencyProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AuthViewModel(private val repository: AuthRepository) : ViewModel() {

    /**
     * Cached login token, filled from preferences by sessionStatus and blanked by logOutSession;
     * the login request stores the token from the server reply instead.
     */
    private var _token: String = ""
    internal var _name: String = ""
    internal var _familyName: String? = null
    internal var _givenName: String? = null

    private var _email: String = ""
    var url: String = ""
    /**
     * getDataDeviceString sends whatever this holds at call time as android_phone_aaid.
     */
    var adId: String = ""
    /**
     * User identifier from the login reply's user object, persisted under KEY_IM and exposed
     * read-only through im.
     */
    internal var _im: String = ""
    private var provider: String = ""

    /**
     * Recomputed by setInitialsFromUser after login and session restore; logOutSession resets it
     * to an empty string.
     */
    private val _userInitials = MutableStateFlow("")
    val userInitials: StateFlow<String> = _userInitials.asStateFlow()

    private val _privateLoginConfig = MutableStateFlow<LoginPrivateCfg?>(null)
    val privateLoginConfig: StateFlow<LoginPrivateCfg?> = _privateLoginConfig.asStateFlow()

    /**
     * Shares its backing field with login and sessionStatus; setting it does not write anything to
     * preferences.
     */
    var name: String
        get() = _name
        set(nameToSet) { _name = nameToSet }

    private val _privateLoginValue = MutableStateFlow("")
    val privateLoginValue: StateFlow<String> = _privateLoginValue.asStateFlow()

    /**
     * Called once per successful login with (im, stored email, full name), in that order; null
     * means no one is notified.
     */
    var onLoginSuccessAction: ((String, String, String) -> Unit)? = null
    var onLogoutAction: (() -> Unit)? = null


    val im: String
        get() = _im

    /**
     * signInProvider must be a LoginProvider because sendPost casts it; successCallback gets true
     * only after the server reply has been stored.
     */
    fun federateLogin(
        signInProvider: IdentityProvider,
        context: Context,
        successCallback: (Boolean) -> Unit
    ) {
        sendPost(signInProvider = signInProvider, context = context, response = successCallback)
    }


    private fun sendPost(
        signInProvider: IdentityProvider,
        context: Context,
        response: (Boolean) -> Unit
    ) {
        // The unchecked cast throws ClassCastException for any other IdentityProvider
        // implementation.
        val loginPro = signInProvider as LoginProvider
        // Provider keys are renamed for the request: name becomes fullname and ageRange becomes
        // age_range, and a missing key maps to null.
        val map = loginPro.map
        successLoginToken(
            dataProvider = mapOf(
                "type" to loginPro.getProviderName(),
                "token" to loginPro.getToken()
            ),
            dataUser = mapOf(
                "givenName" to map["givenName"],
                "familyName" to map["familyName"],
                "fullname" to map["name"],
                "email" to map["email"],
                "birthday" to map["birthday"],
                "gender" to map["gender"],
                "age_range" to map["ageRange"]
            ),
            context = context,
            loginPro.getProviderName(),
            successCallback = { responseBoolean -> response(responseBoolean) },

            )
    }

    /**
     * Builds a body with provider, data_user, data_device and a fixed origin_url, then posts it on
     * viewModelScope, so every callback and hook runs on the main thread. successCallback ends
     * each attempt with true on success or false when the apiKey is missing or the user picks Más
     * tarde.
     */
    internal fun successLoginToken(
        dataProvider: Map<*, *>,
        dataUser: Map<*, *>,

        context: Context,
        providerName: String,
        successCallback: (Boolean) -> Unit
    ) {
        val dataJson = JSONObject()
        val providerJson = JSONObject(dataProvider)
        val dataUserJson = JSONObject(dataUser)

        // put returns the same JSONObject, so the four keys are chained onto dataJson.
        dataJson.put("provider", providerJson)
            .put("data_user", dataUserJson)
            .put("data_device", getDataDeviceString())
            .put("origin_url", "GoogleAuthProvider")

        viewModelScope.launch {
            try {
                // Without an apiKey in remote config the coroutine ends here and successCallback
                // reports false.
                val apiKey =
                    DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.apiKey
                        ?: run {
                            successCallback(false)
                            return@launch
                        }
                // The target is the remote-config base URL with login appended; any exception
                // while sending or awaiting the reply goes to the catch below.
                val response = RetrofitInstance.webRequest.sendLoginPostAsync(
                    url = DependencyProvider.provideRemoteConfigFetch()
                        .remoteConfigData.value?.url + "login",
                    auth = apiKey,
                    user = { dataJson }
                ).await()

                // A reply that is not JSON throws here and reaches the retry dialog; a reply
                // without a user object skips the three user fields, leaving _im and _name as they
                // were.
                val jsonObject = JSONObject(response)
                val user = jsonObject.optJSONObject("user")
                if (user != null) {
                    // optString yields an empty string for an absent key, so missing fields are
                    // saved as empty strings.
                    _im = user.optString("im")
                    saveSharedPreference(context = context, UserDataEnum.KEY_IM, im)

                    _name = user.optString("fullname")
                    saveSharedPreference(context = context, UserDataEnum.PROFILE_NAME, name)
                    val cogID = user.optString("cog_id")
                    saveSharedPreference(context = context, UserDataEnum.KEY_COGNITO_ID, cogID)
                }

                val customizeContentInstance = AuthViewModelProvider.customizeContentInstance
                customizeContentInstance.refreshPreferencesForUserV2(
                    context = context,
                    onFinish = {
                        customizeContentInstance.getFavoriteContentFromUserV2(
                            context = context
                        )
                        customizeContentInstance.refreshPreferencesForUserV2(
                            context = context
                        )
                    }
                )

                // The token is saved even when the user object was absent; sessionStatus later
                // treats any non-blank stored token as a live session.
                val token = jsonObject.optString("token")
                saveSharedPreference(context = context, UserDataEnum.TOKEN_LOGIN, token)

                DependencyProvider.provideMediarithmicsTracker().trackLoginOk(
                    providerName = providerName,
                    userIm = im
                )

                // Email comes from preferences through getEmail, not from dataUser, so it is
                // whatever saveEmail last wrote.
                onLoginSuccessAction?.invoke(im, getEmail(context), name)

                // Names come from the provider data, not the server reply; a non-String value
                // becomes null through as?, and null is stored as an empty string.
                _givenName = dataUser["givenName"] as? String?
                saveSharedPreference(context, UserDataEnum.USER_GIVENNAME, _givenName ?: "")
                _familyName = dataUser["familyName"] as? String?
                saveSharedPreference(context, UserDataEnum.USER_FAMILYNAME, _familyName ?: "")

                setInitialsFromUser(_givenName, _familyName)

                successCallback(true)

            } catch (e: Exception) {
                // Cancellation is rethrown so that clearing the ViewModel ends the coroutine
                // instead of showing the dialog.
                if (e is CancellationException) throw e
                Log.d("Migracion", e.message.toString())
                // Any other exception reaches this non-cancelable dialog: "Reintentar" reruns the whole
                // login with the same inputs, and "Más tarde" reports false.
                val alert = AlertDialog.Builder(context).setCancelable(false)
                alert.setMessage("Ocurrió un problema, inténtelo más tarde.")
                alert.setPositiveButton("Reintentar") { dialog, _ ->
                    dialog?.dismiss()
                    // The rerun launches a new coroutine, and that attempt calls successCallback,
                    // so this branch does not call it.
                    successLoginToken(
                        dataProvider = dataProvider,
                        dataUser = dataUser,
                        context = context,
                        providerName = providerName,
                        successCallback = successCallback
                    )
                }

                alert.setNegativeButton("Más tarde") { dialog, _ ->
                    dialog?.dismiss()
                    successCallback(false)
                }
                alert.create().show()
            }
        }
    }


    /**
     * Treats a non-blank stored token as a live session without contacting the server, reloading
     * the names, initials, email and im from preferences before reporting true.
     */
    fun sessionStatus(context: Context, succesCallback: (Boolean) -> Unit) {
        viewModelScope.launch {
            _token = getId(context, UserDataEnum.TOKEN_LOGIN)
            if (_token.isBlank()) {
                Log.d("Login Status", "Is not login")
                succesCallback(false)
                return@launch
            }
            try {
                if (_token.isNotBlank()) {

                    _name = getId(context, UserDataEnum.PROFILE_NAME)

                    _givenName = getId(context, UserDataEnum.USER_GIVENNAME)
                    _familyName = getId(context, UserDataEnum.USER_FAMILYNAME)

                    setInitialsFromUser(_givenName, _familyName)

                    _email = getEmail(context)
                    _im = getId(context, UserDataEnum.KEY_IM)

                    AuthViewModelProvider.customizeContentInstance
                        .getCustomizedPreferencesFromUser(context = context)

                    succesCallback(true)
                    return@launch
                }
                succesCallback(false)
            } catch (e: Exception) {
                Log.d("Login Status", "${e.cause}")
                succesCallback(false)
            }
        }
    }

    /**
     * The hook runs before any state is cleared, so it can still read im.
     */
    fun logOutSession(context: Context) {
        onLogoutAction?.invoke()
        _im = ""
        _userInitials.value = ""
        saveSharedPreference(context = context, UserDataEnum.KEY_IM, "")
        saveSharedPreference(context = context, UserDataEnum.PROFILE_NAME, "")
        saveSharedPreference(context = context, UserDataEnum.TOKEN_LOGIN, "")
        saveSharedPreference(context, UserDataEnum.USER_GIVENNAME, "")
        saveSharedPreference(context, UserDataEnum.USER_FAMILYNAME, "")
        saveEmail(context, "")
        _token = ""

        AuthViewModelProvider.customizeContentInstance.clearCustomizedContent(context = context)

        // The client is built only to call signOut; the returned task is not awaited, so this
        // method returns before sign-out completes.
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .build()
        val googleClient = GoogleSignIn.getClient(context, googleSignInOptions)
        googleClient.signOut()
    }

    /**
     * Writes straight to the preferences file named by R.string.keyShared under the key email
     * rather than through SharedPrefUtils; apply() commits asynchronously.
     */
    fun saveEmail(context: Context, email: String) {
        context.getSharedPreferences(context.getString(R.string.keyShared), Context.MODE_PRIVATE)
            .apply {
                edit().apply {
                    putString("email", email)
                    apply()
                }
            }
    }

    /**
     * Returns an empty string when no email was saved or after logOutSession blanked it.
     */
    fun getEmail(context: Context): String {
        return context.getSharedPreferences(
            context.getString(R.string.keyShared),
            Context.MODE_PRIVATE
        )
            .getString("email", "") ?: ""
    }


    /**
     * Remote config is read at call time, so channelId and deviceId are null if config has not
     * loaded; deviceId carries the same apiKey that is sent as auth. deviceModel holds the build
     * fingerprint, and operative_system holds the SDK level as text, for example "34".
     */
    fun getDataDeviceString(): JSONObject {
        return JSONObject(
            mapOf(
                "channelId" to DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.channelID,
                "device" to "APP",
                "deviceType" to "mobile",
                "deviceId" to DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.apiKey,
                "idfa" to "",
                "android_phone_aaid" to adId,
                "deviceModel" to Build.FINGERPRINT,
                "operative_system" to Build.VERSION.SDK_INT.toString()
            )
        )
    }


    /**
     * The lookup runs on the IO dispatcher because the Play services call blocks. On failure the
     * error is only printed: the callback is not invoked and adId keeps its earlier value.
     */
    fun getAdvertisingID(
        context: Context,
        succesCallback: (String, String) -> Unit = { _, _ -> }
    ) {

        viewModelScope.launch {
            try {
                val advertisingInfo =
                    withContext(Dispatchers.IO) { AdvertisingIdClient.getAdvertisingIdInfo(context) }
                adId = "${advertisingInfo.id}"
                // Limit-ad-tracking flag passed to the callback as "1" / "0"
                val isLimitAdTrackingEnabled = "${if (advertisingInfo.isLimitAdTrackingEnabled) "1" else "0"}"
                saveSharedPreference(context, UserDataEnum.KEY_ADVERTISING_ID, adId)
                succesCallback(adId, isLimitAdTrackingEnabled)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                e.printStackTrace()
            }
        }
    }


    fun saveUser(context: Context, type: UserDataEnum, user: String) {
        saveSharedPreference(context, type, user)
    }

    /**
     * The enum constant's name is the preference key, so renaming a UserDataEnum constant makes
     * values already stored under the old name unreachable.
     */
    fun saveSharedPreference(context: Context, type: UserDataEnum, value: String) {
        SharedPrefUtils.saveSharedPreference(context, type.name, value)
    }


    fun setProvider(provider: String) {
        this.provider = provider
    }


    fun getId(context: Context, type: UserDataEnum): String {
        return SharedPrefUtils.getSharedPreference(context, type.name)
    }


    fun setEmail(emailToSet: String) {
        _email = emailToSet
    }

    /**
     * A null name is passed to getInitials as an empty string.
     */
    fun setInitialsFromUser(givenName: String?, familyName: String?) {
        _userInitials.value = listOf(givenName ?: "", familyName ?: "").getInitials()
    }

    fun setPrivateLoginConfig(config: LoginPrivateCfg?) {
        _privateLoginConfig.value = config
    }

    /**
     * null is stored as an empty string, so collectors never see null.
     */
    fun setPrivateLoginValue(loginValue: String?) {
        _privateLoginValue.value = loginValue ?: ""
    }

    /**
     * Runs the fetch on the IO dispatcher and returns its Result without updating either flow.
     */
    suspend fun getPrivateLoginContentSuspend(url: String): Result<LoginPrivateCfg> =
        withContext(Dispatchers.IO) {
            HttpProvider.suspendFetch(
                url = url,
                type = LoginPrivateCfg::class.java
            )
        }

}
