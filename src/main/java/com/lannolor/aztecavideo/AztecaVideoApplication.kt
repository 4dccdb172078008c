/*
 * Runs once when the app process starts, before any activity. It first checks that Google Play
 * Services reports success. Only then does it get the shared CastContext and initialize the
 * ChromecastManager singleton with the application. If the services check fails, all Cast setup is
 * skipped. If getting the CastContext throws, the error is logged and startup goes on without
 * Cast.
 */
package com.lannolor.aztecavideo

import android.app.Application
import android.util.Log
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.lannolor.aztecavideo.extras.ChromecastManager

/**
 * Aplicación para inicializar correctamente el CAF
 */
class AztecaVideoApplication : Application() {
    
    companion object {
        private const val TAG = "AztecaVideoApp"
    }
    
    override fun onCreate() {
        super.onCreate()
        AzLog.d(TAG, "=== APPLICATION onCreate() ===")
        
        // Verificar que Google Play Services esté disponible
        if (!checkGooglePlayServices()) {
            Log.e(TAG, "✗ Google Play Services no disponible")
            // Returning here skips initializeCastContext, so ChromecastManager.initialize is never
            // called in this process.
            return
        }

        initializeCastContext()
    }
    
    private fun checkGooglePlayServices(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Any result code other than SUCCESS, such as one asking for an update, counts as
        // unavailable.
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
        return if (resultCode == ConnectionResult.SUCCESS) {
            AzLog.d(TAG, "✓ Google Play Services disponible")
            true
        } else {
            Log.e(TAG, "✗ Google Play Services no disponible, código: $resultCode")
            false
        }
    }
    private fun initializeCastContext() {
        AzLog.d(TAG, "=== Inicializando CastContext ===")
        try {
            // ChromecastManager is initialized after this call, inside the same try, so it is
            // skipped whenever this call throws.
            val castContext = CastContext.getSharedInstance(this)
            AzLog.d(TAG, "✓ CastContext inicializado correctamente")
            AzLog.d(TAG, "  - CastState: ${castContext.castState}")
            AzLog.d(TAG, "  - SessionManager: ${castContext.sessionManager}")

            // Inicializar singleton de ChromecastManager
            ChromecastManager.getInstance().initialize(this)
        } catch (e: Exception) {
            // The exception is swallowed, so onCreate finishes normally and the app runs without
            // Cast.
            Log.e(TAG, "✗ Error inicializando CastContext", e)
        }
    }
    
}
