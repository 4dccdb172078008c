package com.galneria.data

import android.os.Looper
import com.cyvirix.data.di.DependencyProvider
import com.galneria.data.remoteConfig.RemoteConfigData
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn

/** Runs the backend stand-in (stubs/) for a test, with the Firebase app the Remote Config stand-in reads from. */
class BackendRule : ExternalResource() {
    lateinit var server: BackendStandIn

    override fun before() {
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(
                app,
                FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("deportes").build(),
            )
        }
        server = BackendStandIn().start()
    }

    override fun after() = server.stop()

    /** Starts the app's data layer as AppController does and waits for the published Remote Config. */
    fun remoteConfig(): RemoteConfigData {
        DependencyProvider.initialize(RuntimeEnvironment.getApplication())
        return await { DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value }
    }

    /**
     * Runs [block] in a coroutine off the main thread, as the app's callers do, while the main looper
     * delivers the network callbacks that the block waits for.
     */
    fun <T> runSuspending(block: suspend CoroutineScope.() -> T): T {
        val call = CoroutineScope(Dispatchers.IO).async(block = block)
        await { call.takeIf { it.isCompleted } }
        return runBlocking { call.await() }
    }

    /** Lets the main looper and the network threads run until [done] holds. */
    fun <T> await(done: () -> T?): T {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out")
    }
}
