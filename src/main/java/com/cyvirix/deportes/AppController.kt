/*
 * Sets up the application process. It supplies Coil's shared image loader with bounded memory and
 * disk caches. In onCreate it starts Firebase and Crashlytics, then launches analytics and Insider
 * setup on a background scope. The two launched coroutines run on IO threads, so they are not
 * ordered with each other or with DependencyProvider.initialize, which runs on the calling thread
 * between them. Insider's notification-open callback turns a push payload into NotificationData
 * and hands it to NotificationNavigationManager.
 */
package com.cyvirix.deportes

import coil3.SingletonImageLoader
import coil3.request.crossfade
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyvirix.deportes.analytics_core.AnalyticsCoreHelper
import com.cyvirix.insider.NotificationData
import com.cyvirix.insider.NotificationNavigationManager
import com.useinsider.insider.Insider
import com.useinsider.insider.InsiderCallbackType
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.launch
import okio.Path.Companion.toPath

@HiltAndroidApp
class AppController : Hilt_AppController(), SingletonImageLoader.Factory {
    /**
     * SupervisorJob keeps a failure in one launched block from cancelling the other. The scope is
     * never cancelled, so it lives as long as the process.
     */
    private val applicationScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /**
     * Coil calls this lazily the first time the singleton loader is needed, not at startup.
     */
    override fun newImageLoader(context: android.content.Context): coil3.ImageLoader {
        return coil3.ImageLoader.Builder(context)
            .crossfade(300)
            // INEXACT lets a cached bitmap of a nearby size be reused.
            .precision(coil3.size.Precision.INEXACT)
            .memoryCache {
                coil3.memory.MemoryCache.Builder()
                    // Cap image memory to a quarter of the memory the app is allowed.
                    .maxSizePercent(context, 0.25)
                    .build()
            }
            .diskCache {
                // Disk cache under the app's cache directory
                val cacheDir = cacheDir.resolve("image_cache")
                coil3.disk.DiskCache.Builder()
                    .directory(cacheDir.absolutePath.toPath())
                    .maxSizeBytes(100L * 1024 * 1024) // 100 MB
                    .build()
            }
            .build()
    }

    override fun onCreate() {
        super.onCreate()

        // On a device the provider merged from firebase-common has done this already (then it only
        // returns that app); nothing merges the libraries' manifests into this build.
        FirebaseApp.initializeApp(this)
        // This must come after initializeApp, because getInstance needs the default FirebaseApp to
        // exist.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        
        applicationScope.launch {
            AnalyticsCoreHelper.initialize(this@AppController)
            // This runs in the same coroutine as initialize, so the advertising id is fetched only
            // after the helper has been set up.
            AnalyticsCoreHelper.fetchAndSetAdvertisingId(this@AppController)
        }

        com.cyvirix.data.di.DependencyProvider.initialize(this)

        applicationScope.launch {
            // Initialize Insider on app launch
            Insider.Instance.init(this@AppController, "YOUR_INSIDER_PARTNER_NAME")
            // Both calls share a coroutine with init, so this event is tagged after init returns.
            // The boolean records whether the SDK reported itself initialized at that moment.
            Insider.Instance.tagEvent("initFinished")
                .addParameterWithBoolean("initFinished", Insider.Instance.isSDKInitialized())
                .build()

            // Set push notification click callback
            Insider.Instance.registerInsiderCallback { payload, insiderCallbackType ->
                when (insiderCallbackType) {
                    InsiderCallbackType.NOTIFICATION_OPEN -> {
                        // Get notification data
                        val data = payload.optJSONObject("data")
                        val dataMap = mutableMapOf<String, String>()
                        // Every key of the "data" object is copied as a string via optString. A
                        // missing "data" object leaves the map empty.
                        data?.keys()?.forEach { key ->
                            dataMap[key] = data.optString(key)
                        }

                        // optInt yields 0 when "type" is absent or not a number, so such payloads
                        // arrive with type 0.
                        val notificationData = NotificationData(
                            type = payload.optInt("type"),
                            data = dataMap
                        )

                        // Dispatch navigation event
                        NotificationNavigationManager.onNotificationClicked(notificationData)
                    }

                    InsiderCallbackType.INAPP_BUTTON_CLICK -> {
                    }

                    InsiderCallbackType.INAPP_SEEN -> {
                    }

                    InsiderCallbackType.TEMP_STORE_PURCHASE -> {
                    }

                    InsiderCallbackType.TEMP_STORE_ADDED_TO_CART -> {
                    }

                    InsiderCallbackType.TEMP_STORE_CUSTOM_ACTION -> {
                    }
                }
            }
        }
    }
    
}
