/*
 * Supplies the Cast framework with its configuration by nesting builders: notification options
 * become part of the media options, which in turn go into the CastOptions that also carry the
 * receiver ID. The notification tap target and the expanded controller both point to
 * ExpandedControllerActivity in this package. No extra session providers are added, so Cast works
 * with its default session provider only.
 */
package com.lannolor.aztecavideo.extras

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.lannolor.aztecavideo.AzLog

/**
 * Proveedor de opciones para el SDK de Google Cast.
 */
class CastOptionProvider: OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        AzLog.d(TAG, "=== getCastOptions() ===")
        AzLog.d(TAG, "  Usando Receiver ID: $RECEIVER_APPLICATION_ID")
        
        val notificationOptions = NotificationOptions.Builder()
            .setTargetActivityClassName(ExpandedControllerActivity::class.java.name)
            .build()
        
        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControllerActivity::class.java.name)
            .build()

        val castOptions = CastOptions.Builder()
            .setReceiverApplicationId(RECEIVER_APPLICATION_ID)
            .setCastMediaOptions(mediaOptions)
            .setEnableReconnectionService(true)
            .setStopReceiverApplicationWhenEndingSession(true)
            .build()
        
        AzLog.d(TAG, "✓ CastOptions creadas correctamente")
        return castOptions
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        AzLog.d(TAG, "getAdditionalSessionProviders() - retornando null")
        // Null means no providers beyond the default Cast session provider.
        return null
    }
    
    companion object {
        private const val TAG = "CastOptionProvider"
        /** ID del Receiver de Cast */
        const val RECEIVER_APPLICATION_ID = "CC1AD845"
    }
}
