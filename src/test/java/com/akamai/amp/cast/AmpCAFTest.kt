/*
 * Builds the cast manager with its Builder and checks what the builder leaves behind. The options
 * later produced by a separately created CastOptionsProvider must carry the receiver app id and
 * the notification target activity. withQueue(true) must hand the manager the QueueProvider
 * instance for the context. With no device connected, there must be no cast session.
 */
package com.akamai.amp.cast

import android.app.Activity
import com.akamai.amp.cast.queue.QueueProvider
import com.akamai.amp.cast.utils.CastOptionsProvider
import com.akamai.amp.media.VideoPlayerContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AmpCAFTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun builderGivesTheCastSessionItsReceiverAndNotificationActivityAndTheQueue() {
        val manager = AmpCAF.Builder(context)
            .withAppId("4F8B3483")
            .withTargetActivity(Activity::class.java)
            .withQueue(true)
            .withVideoPlayerContainer(VideoPlayerContainer(context))
            .build()

        // assertSame: the manager holds the very instance QueueProvider.getInstance returns, not a
        // copy.
        assertSame(QueueProvider.getInstance(context), manager.queueManager)
        // A new CastOptionsProvider is created here, so the values checked below come from state
        // the builder set, not from the manager object.
        val options = CastOptionsProvider().getCastOptions(context)
        assertEquals("4F8B3483", options.receiverApplicationId)
        assertEquals(Activity::class.java.name, options.castMediaOptions!!.notificationOptions!!.targetActivityClassName)
        assertFalse(manager.isConnected)
        // With no device connected there is no session, so castSession is null.
        assertNull(manager.castSession)
    }
}
