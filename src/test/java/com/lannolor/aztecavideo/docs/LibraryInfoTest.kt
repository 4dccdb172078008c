/*
 * Reads LibraryInfo's values from the library's packaged resources under Robolectric and checks
 * the Maven coordinate, the minimum SDK, the feature lookup, the report text and the readme
 * getter.
 */
package com.lannolor.aztecavideo.docs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LibraryInfoTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun reportReadsTheLibraryResourcesThroughTheCommittedIds() {
        assertEquals("com.lannolor:aztecavideo:11.0.5", LibraryInfo.getMavenCoordinate(context))
        assertEquals(24, LibraryInfo.getSystemRequirements(context).minSdk)
        assertTrue(LibraryInfo.hasFeature(context, "Chromecast"))
        // Feature names match case by case: "Chromecast" is found and "chromecast" is not.
        assertFalse(LibraryInfo.hasFeature(context, "chromecast"))
        val report = LibraryInfo.generateReport(context)
        assertTrue(report.contains("Media3:     1.5.1"))
        assertTrue(report.contains("• Picture-in-Picture"))
        // In this setup no packaged readme is found, so the getter gives null.
        assertNull(LibraryInfo.getPackagedReadme(context))
    }
}
