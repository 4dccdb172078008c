/*
 * Builds ForceUpdateRepository with the installed app's version and a config provider that returns
 * or throws whatever each lambda does. The tests then check when getDecision sets mustForceUpdate,
 * and that VersionComparator orders versions by numeric segment.
 */
package com.cyvirix.data.appupdate

import org.robolectric.RuntimeEnvironment
import com.galneria.data.appUpdate.AndroidAppVersionProvider
import com.galneria.data.appUpdate.UpdateConfigAndroid
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForceUpdateRepositoryTest {

    /**
     * The lambda runs inside getAndroidConfig, so a lambda that throws acts as a failed config
     * fetch.
     */
    private fun decide(config: () -> UpdateConfigAndroid?): ForceUpdateDecision = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val provider = object : ForceUpdateConfigProvider {
            override suspend fun getAndroidConfig() = config()
        }
        ForceUpdateRepository(AndroidAppVersionProvider(context), provider, ImmediateUpdateManager(context))
            .getDecision()
    }

    @Test
    fun installedVersionBelowTheConfiguredMinimumForcesTheUpdate() {
        val decision = decide { UpdateConfigAndroid(minVersion = "11.1") }
        // This is the version reported for the app under test, which is below the minimum of 11.1.
        assertEquals("11.0.5", decision.currentVersion)
        assertTrue(decision.mustForceUpdate)
    }

    @Test
    fun equalOrLowerMinimumBlankConfigOrFailingProviderDoNotForce() {
        assertFalse(decide { UpdateConfigAndroid(minVersion = "11.0.5") }.mustForceUpdate)
        assertFalse(decide { UpdateConfigAndroid(minVersion = "9.12") }.mustForceUpdate)
        // A blank minimum is treated like having no minimum at all.
        assertFalse(decide { UpdateConfigAndroid(minVersion = "  ") }.mustForceUpdate)
        assertFalse(decide { error("fetch failed") }.mustForceUpdate)
    }

    @Test
    fun versionsCompareNumericallyBySegment() {
        assertTrue(VersionComparator.compare("1.9", "1.10") < 0)
        // Missing trailing segments compare as equal to zero, so "2" equals "2.0".
        assertEquals(0, VersionComparator.compare("2.0", "2"))
        assertTrue(VersionComparator.compare("1.10b.1", "1.10") > 0)
    }
}
