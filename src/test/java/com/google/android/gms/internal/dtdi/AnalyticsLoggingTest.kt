/*
 * Tests the analytics pieces against DtdiHost. It covers how correlation identifiers age and pass
 * through AnalyticsInfo, and how a parent is derived from a child. It checks the consent fetch
 * that gates the logger, and the writers that fill one record page. Time advances through the
 * Robolectric main looper. Host consent and cookie bucket are set before the strategy fetches them
 * and are reset after each test.
 */
package com.google.android.gms.internal.dtdi

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.os.Looper
import com.google.android.gms.dtdi.analytics.AnalyticsLogger
import com.google.android.gms.dtdi.analytics.BatteryStateLogWriter
import com.google.android.gms.dtdi.analytics.ClientInfo
import com.google.android.gms.dtdi.analytics.CorrelationData
import com.google.android.gms.dtdi.analytics.IntegerLogWriter
import com.google.android.gms.dtdi.analytics.LoggerTransport
import com.google.android.gms.dtdi.analytics.LoggingConfiguration
import com.google.android.gms.dtdi.analytics.LoggingConfigurationStrategy
import com.google.android.gms.dtdi.analytics.PackageLoggingConfigurationStrategy
import com.google.android.gms.dtdi.analytics.PackageVersionLogWriter
import com.google.android.gms.dtdi.core.AnalyticsInfo
import com.google.android.gms.tasks.Task
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsLoggingTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun forgetHost() = DtdiHost.reset()

    /**
     * Polls for up to 60 seconds, idling the main looper, then idles once more so completion
     * callbacks run before result is read. result throws if the task is incomplete or failed.
     */
    private fun <T> await(task: Task<T>): T {
        val deadline = System.currentTimeMillis() + 60_000
        while (!task.isComplete && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return task.result
    }

    @Test
    fun identifiersAreRenewedOnceADayOldAndTravelInTheAnalyticsInfo() {
        val data = CorrelationData.createNew()
        val first = data.getIdentifiers()
        // After 23 hours the identifiers are still the same object; one more hour, 24 in all,
        // makes them a day old and forces a renewal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23))
        assertSame(first, data.getIdentifiers())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        val renewed = data.getIdentifiers()
        assertTrue(renewed.regenerated)
        assertNotEquals(first.correlationId, renewed.correlationId)
        assertNotEquals(first.ephemeralDeviceId, renewed.ephemeralDeviceId)
        // Identifiers rebuilt from the renewed analytics info must equal the renewed ones.
        assertEquals(renewed, CorrelationData.createFromAnalyticsInfo(data.getAnalyticsInfo()).getIdentifiers())
    }

    @Test
    fun parentIsBuiltFromTheChildsParentId() {
        // The child's analytics info carries byte 9 as its last field, which the assertions expect
        // to become the parent's correlation id.
        val child = CorrelationData.createFromAnalyticsInfo(
            AnalyticsInfo(android.os.SystemClock.elapsedRealtime(), byteArrayOf(1), byteArrayOf(2), false, byteArrayOf(9))
        )
        val parent = CorrelationData.createParentFromChild(child).getIdentifiers()
        assertEquals(9, parent.correlationId.toByteArray().single().toInt())
        // The parent itself is expected to carry no parent id.
        assertNull(parent.parentCorrelationId)
    }

    @Test
    fun consentComesFromTheServiceAndWithoutItNothingIsLogged() {
        // Consent is keyed by the same id, 7, that the strategy is built with below, together with
        // cookie bucket 3.
        DtdiHost.loggingConsent[7] = false
        DtdiHost.cookieBucketId = 3
        val strategy = PackageLoggingConfigurationStrategy.fromContext(context, 7)
        val fetched = mutableListOf<Task<LoggingConfiguration>>()
        val recording = object : LoggingConfigurationStrategy {
            // Wraps the strategy to record every configuration Task that the logger requests.
            override fun getLoggingConfiguration() = strategy.getLoggingConfiguration().also { fetched.add(it) }
        }
        val sent = mutableListOf<ByteArray>()
        // The serializer turns each event into its bytes, and the transport appends whatever would
        // be sent.
        val logger = AnalyticsLogger.create(
            context, { event: String -> event.toByteArray() }, recording,
            object : LoggerTransport {
                override fun send(bytes: ByteArray) {
                    sent.add(bytes)
                }
            },
            AnalyticsLogger.AnalyticsUserType.USER_TYPE_PROD
        )
        logger.log("gol", CorrelationData.createNew(), ClientInfo.fromPackageName(context, context.packageName))
        // The logger is expected to fetch the configuration exactly once. Consent is false with
        // bucket 3, so nothing reaches the transport.
        assertEquals(LoggingConfiguration(false, 3), await(fetched.single()))
        assertTrue(sent.isEmpty())

        DtdiHost.loggingConsent[7] = true
        // After consent is flipped on the host, the next fetch must report it, so the value is
        // read from the host again.
        assertEquals(LoggingConfiguration(true, 3), await(strategy.getLoggingConfiguration()))
    }

    @Test
    fun writersFillBatteryPackageVersionAndIntegerFields() {
        // Installs a package named com.google.android.gms with version code 240 and a version name
        // that the version writer parses.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            versionName = "24.1.2 (190400-123456)"
            @Suppress("DEPRECATION")
            versionCode = 240
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms" }
        })
        val batteryManager = context.getSystemService(BatteryManager::class.java)!!
        // Capacity 80 and charging status are the values the battery writer must pick up.
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)

        // zzay.zza().zzw() yields the zzax page that all three writers fill before zzo yields the
        // record.
        val page = zzay.zza().zzw() as zzax
        BatteryStateLogWriter(batteryManager).write(page, Unit)
        PackageVersionLogWriter(context).write(page, ClientInfo("com.example", "1.0", 2, "1.2.3-dtdi-release", null))
        IntegerLogWriter().write(page, 3)
        val record = page.zzo() as zzay

        // The expected record has zzo.zze set to 80 and zzo.zzf true.
        assertEquals(listOf(80, 1), listOf(record.zzo.zze, if (record.zzo.zzf) 1 else 0))
        assertEquals(240, record.zzp.zze)
        // From the version name 24.1.2 (190400-123456), the part after the dash inside the
        // parentheses, 123456, is expected.
        assertEquals(123456L, record.zzp.zzf)
        // The client version 1.2.3-dtdi-release is expected to appear cut to 1.2.3-dtdi-rel.
        assertEquals("1.2.3-dtdi-rel", record.zzp.zzg)
        // The integer writer's 3 is expected in zzq.
        assertEquals(3, record.zzq)
    }
}
