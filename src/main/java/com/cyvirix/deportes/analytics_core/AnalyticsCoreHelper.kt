package com.cyvirix.deportes.analytics_core

import android.app.Application
import android.content.Context
import android.util.Log
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.utils.Hashes
import com.galneria.utils.sharedPrefs.SharedPrefUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.buildAgent
import com.lannolor.azteca.analytics.core.session.DefaultSessionProvider
import com.welredor.android.Welredor
import com.cyvirix.deportes.analytics.MetricsUtils
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AnalyticsCoreHelper {

    private const val TAG = "AnalyticsCoreHelper"

    private val ID_STORAGE_KEY = Hashes.hash("ID_STORAGE_PREFS")

    @Volatile
    private var appRef: Application? = null

    @Volatile
    var firebaseInstallationId: String? = null

    fun initialize(app: Application) {
        appRef = app

        // Fetch Firebase Installation ID
        FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // This completes asynchronously and only on success. Until then, or when it fails,
                // installationIdProvider returns null. The provider lambda reads this field on
                // each call, so it picks up the ID once it arrives.
                firebaseInstallationId = task.result
            }
        }

        val welredor = Welredor(
            app,
            UUID.fromString("00000000-0000-0000-0000-000000000000"),
            UUID.fromString("00000000-0000-0000-0000-000000000001"),
        )

        try {
            Log.d(TAG, "Inicializando Analytics Core...")

            val sessionProvider = DefaultSessionProvider(
                sessionIdProvider = generateSessionId().let { id -> { id } },
                adidProvider = { getAdvertisingIdFromAuth(app) },
                imProvider = { getUserImFromAuth(app) },
                countryCodeProvider = { getCountryCodeFromAuth(app) },
                channelProvider = { "Azteca Deportes" },
                screenIdProvider = { firebaseInstallationId },
            ).apply {
                // The login provider is a lambda, so login state is re-read from preferences on
                // every call.
                // im is a one-time snapshot and only changes when reassigned.
                setLoggedIn { sessionStatus }
                this.im = imStatus
                try {
                    Log.d(TAG, "Estado inicial: loggedIn=$sessionStatus, im=$imStatus")
                } catch (e: Exception) {
                    Log.w(TAG, "Error configurando estado inicial: ${e.message}")
                }
            }

            val firebaseAnalytics = FirebaseAnalytics.getInstance(app.applicationContext)
            val agent = buildAgent(
                firebaseAnalytics = firebaseAnalytics,
                sessionProvider = sessionProvider,
                sendDelayMs = 500L,
                welredor = welredor,
            )

            AnalyticsLocator.agent = agent
            AnalyticsLocator.sessionProvider = sessionProvider
            // ready is set only after agent and sessionProvider are assigned. Any exception above
            // leaves it unset, and refreshLoginState then does nothing.
            AnalyticsLocator.ready = true
            AnalyticsLocator.liveBucketMinutes = 30

            MetricsUtils.initFirebase(FirebaseAnalytics.getInstance(app.applicationContext))
            Log.d(TAG, "✅ Analytics Core inicializado correctamente")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error al inicializar Analytics Core: ${e.message}", e)
        }
    }

    /**
     * Set up callbacks to sync login state changes with Analytics Core
     */
    fun setupLoginCallbacks(sessionProvider: DefaultSessionProvider) {
        AuthViewModelProvider.authViewModelInstance.apply {
            // Save existing callbacks
            val existingOnLoginSuccess = onLoginSuccessAction
            val existingOnLogout = onLogoutAction

            // Wrap the callbacks, then chain to the previous ones
            onLoginSuccessAction = { userIm: String, userEmail: String, userName: String ->
                Log.d(TAG, "Login success callback detected (IM: $userIm)")
                val newIm = userIm.takeIf { it.length >= 23 } ?: "not-set"
                sessionProvider.im = newIm
                sessionProvider.setLoggedIn { sessionStatus }
                Log.d(TAG, "✅ Analytics Core sincronizado con nuevo IM: $newIm")
                existingOnLoginSuccess?.invoke(userIm, userEmail, userName)
            }

            onLogoutAction = {
                Log.d(TAG, "Logout callback detected")
                sessionProvider.im = "not-set"
                sessionProvider.setLoggedIn { sessionStatus }
                Log.d(TAG, "✅ Analytics Core sincronizado tras logout")
                existingOnLogout?.invoke()
            }
        }
    }

    /**
     * Obtiene el estado de sesión en tiempo real desde la app de auth
     */
    internal val sessionStatus: Boolean
        get() {
            // Before initialize has run, the state is always reported as logged out.
            val context = appRef ?: return false

            return isLoggedInFromAuth(context)
        }

    private val imStatus: String
        get() = appRef?.let { context ->
            getUserImFromAuth(context)
        } ?: "not-set"

    // --- Helper functions to get data from auth app ---

    private fun generateSessionId(): String {
        // The format is "session_<epoch millis>_<n>", where n is between 0 and 9999 inclusive. Two
        // IDs generated in the same millisecond can collide.
        return "session_${System.currentTimeMillis()}_${(0..9999).random()}"
    }

    /**
     * Obtiene el ID del anunciante desde la app de auth
     */
    private fun getAdvertisingIdFromAuth(context: Context): String {
        return try {
            // Obtener ADID desde SharedPreferences
            val preferences = context.getSharedPreferences(ID_STORAGE_KEY, Context.MODE_PRIVATE)
            // A missing key or an error yields "". Because the provider lambda calls this each
            // time, an ID saved later by fetchAndSetAdvertisingId is picked up.
            val adid = preferences.getString(Hashes.hash("KEY_ADVERTISING_ID"), "") ?: ""

            adid
        } catch (e: Exception) {
            Log.w(TAG, "Error obteniendo ADID desde auth: ${e.message}")
            ""
        }
    }

    /**
     * Obtiene el IM (identificador de usuario) desde la app de auth
     */
    private fun getUserImFromAuth(context: Context): String {
        return try {
            val preferences = context.getSharedPreferences(ID_STORAGE_KEY, Context.MODE_PRIVATE)
            // A missing key, a null value and a value under 23 characters all yield "not-set".
            val userIm = preferences.getString(Hashes.hash("KEY_IM"), "not-set") ?: "not-set"

            // Un IM de menos de 23 caracteres se considera no válido
            return if (userIm.length < 23) "not-set" else userIm
        } catch (e: Exception) {
            Log.w(TAG, "Error obteniendo IM desde auth: ${e.message}")
            "not-set"
        }
    }

    /**
     * Obtiene el estado de login desde la app de auth
     */
    private fun isLoggedInFromAuth(context: Context): Boolean {
        return try {
            // Usar SharedPreferences para obtener estado
            val sharedPrefs = context.getSharedPreferences(ID_STORAGE_KEY, Context.MODE_PRIVATE)
            val loginToken = sharedPrefs.getString(Hashes.hash("TOKEN_LOGIN"), "")
            // Considera que está logueado si hay un token y no está vacío
            !loginToken.isNullOrBlank()
        } catch (e: Exception) {
            Log.w(TAG, "Error verificando estado de login desde auth: ${e.message}")
            false
        }
    }

    /**
     * Obtiene el código de país desde la app de auth
     */
    private fun getCountryCodeFromAuth(context: Context): String {
        // The country code is fixed and does not depend on context.
        return "MX"
    }

    /**
     * Utilidad para obtener el IM del usuario actual.
     *
     * Esta función es útil para verificar o depurar el IM desde cualquier parte del código
     */
    fun getCurrentIm(context: Context): String {
        // Llamar directamente al método privado usando la referencia interna
        return getUserImFromAuth(context)
    }

    /**
     * Utilidad para obtener el estado de login del usuario.
     *
     * Esta función es útil para verificar o depurar el estado de login
     * desde cualquier parte del código
     */
    fun isUserLoggedIn(context: Context): Boolean {
        // Llamar directamente al método privado usando la referencia interna
        return isLoggedInFromAuth(context)
    }

    /**
     * Fuerza una actualización del estado de login refrescando los datos
     * desde la fuente de autenticación
     */
    fun refreshLoginState(context: Context) {
        // If initialize failed or never ran, this returns before touching
        // AnalyticsLocator.sessionProvider.
        if (!AnalyticsLocator.ready) {
            Log.w(TAG, "Analytics Core no está inicializado")
            return
        }

        try {
            // Obtener estado directamente desde la app de auth
            isLoggedInFromAuth(context)
            getUserImFromAuth(context)

            // Actualizar el SessionProvider con los nuevos valores
            AnalyticsLocator.sessionProvider.apply {
                setLoggedIn { sessionStatus }
                // imStatus is re-read here so the provider gets the current IM, not the one
                // captured at initialization.
                this.im = imStatus
            }

            Log.d(TAG, "Estado de login refrescado: loggedIn=$sessionStatus, im=$imStatus")
        } catch (e: Exception) {
            Log.e(TAG, "Error refrescando estado de login", e)
        }
    }

    /**
     * Obtiene el Advertising ID (ADID) del usuario y lo guarda en SharedPreferences
     * para su uso en el sistema de analytics.
     */
    suspend fun fetchAndSetAdvertisingId(context: Application) {
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and throws on the main thread, so it
        // runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val adid = adInfo.id
                // A null or empty ID is not written, so any previously stored value is kept.
                if (!adid.isNullOrEmpty()) {
                    SharedPrefUtils.saveSharedPreference(context, "KEY_ADVERTISING_ID", adid)
                    Log.d(TAG, "Advertising ID guardado: $adid")
                }
            } catch (e: Exception) {
                // Failures are logged and swallowed, so callers never see an exception from this
                // function.
                Log.e(TAG, "Error obteniendo Advertising ID: ${e.message}", e)
            }
        }
    }
}
