/*
 * Tests the client returned by Dtdi.getClient against DtdiHost. DtdiHost holds the nearby devices,
 * answers the picker and records the payloads that are sent. Each client call returns a Task, and
 * await drains the main looper until that task completes. Several callbacks reach the test only
 * through that looper, so it is idled again before assertions. DtdiHost state is shared by the
 * whole class and is reset after every test.
 */
package com.google.android.gms.dtdi

import android.app.Activity
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.dtdi.analytics.CorrelationData
import com.google.android.gms.dtdi.core.ChannelInfo
import com.google.android.gms.dtdi.core.DeviceAvailabilityListener
import com.google.android.gms.dtdi.core.DeviceFilter
import com.google.android.gms.dtdi.core.DtdiClient
import com.google.android.gms.dtdi.core.OnPayloadReceivedCallback
import com.google.android.gms.dtdi.core.WakeUpRequest
import com.google.android.gms.dtdi.example.DtdiExample
import com.google.android.gms.internal.dtdi.DtdiHost
import com.google.android.gms.tasks.Task
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DtdiClientTest {
    /**
     * A client created from the application context; the first test also gets one from an
     * activity.
     */
    private val client = Dtdi.getClient(RuntimeEnvironment.getApplication())

    @After
    fun forgetHost() = DtdiHost.reset()

    /**
     * Polls for up to 60 seconds, idling the main looper every 5 ms. One more idle after the loop
     * delivers the completion callbacks before the result is read. Task.result throws if the task
     * is incomplete or failed.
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
    fun clientAnswersWhetherTheApiIsThere() {
        assertTrue(await(client.getApiAvailability()).isCrossDeviceSdkAvailable)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A client built from an activity context is expected to report the API as available, just
        // like the application-context client.
        assertTrue(await(Dtdi.getClient(activity).getApiAvailability()).isCrossDeviceSdkAvailable)
    }

    @Test
    fun pickerIntentAndThePickedDevicesReadBack() {
        // Two nearby devices are added, but the picker answer is expected to contain only Sala,
        // the first. Its token must match the one returned here.
        val lounge = DtdiHost.addNearbyDevice("Sala")
        DtdiHost.addNearbyDevice("Cocina")
        val correlation = CorrelationData.createNew()
        val sender = await(
            client.createDevicePickerIntent(
                listOf(DeviceFilter(null, 0)), false, WakeUpRequest("abrir", emptyList(), "partido"), correlation
            )
        )
        // The picker intent only has to exist; it is never launched.
        assertNotNull(sender)

        val result = DtdiClient.getDevicesResultFromActivityResult(Activity.RESULT_OK, DtdiHost.answerPicker())!!
        assertEquals(listOf("Sala"), result.devices.map { it.displayName })
        assertEquals(lounge.token, result.devices[0].token)
        // The correlation id sent with the picker request must come back in the result's analytics
        // info.
        assertArrayEquals(correlation.getAnalyticsInfo().correlationId, result.analyticsInfo.correlationId)
        // A cancelled activity result is expected to yield null instead of a result.
        assertNull(DtdiClient.getDevicesResultFromActivityResult(Activity.RESULT_CANCELED, DtdiHost.answerPicker()))
    }

    @Test
    fun exampleSendsToThePickedDevice() {
        DtdiHost.addNearbyDevice("Sala")
        val senders = mutableListOf<android.content.IntentSender>()
        // pickDevice delivers its IntentSender through the callback on the main looper.
        DtdiExample.pickDevice(client) { senders.add(it) }
        // Idles in 5 ms steps, up to 1000 rounds, until the sender arrives; unlike await, this
        // loop has no Task to check.
        for (i in 0 until 1000) {
            if (senders.isNotEmpty()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Sends the bytes to the device taken from the picker answer. sendToPicked returns a
        // nullable Task, which must be present.
        await(DtdiExample.sendToPicked(client, Activity.RESULT_OK, DtdiHost.answerPicker(), "hola".toByteArray())!!)
        assertEquals("hola", String(DtdiHost.sentPayloads.single().payload))
    }

    @Test
    fun scanReportsAvailabilityUntilStopped() {
        val seen = mutableListOf<Boolean>()
        val listener = DeviceAvailabilityListener { seen.add(it) }
        // Scanning starts with no device nearby, so the first report is expected to be false.
        await(client.startScanningForDeviceAvailability(null, listener, 1, null))
        DtdiHost.addNearbyDevice("Sala")
        // The availability reaches the listener through the main looper; stopping clears the
        // listener on the API's own thread, so a notification still queued then is dropped.
        shadowOf(Looper.getMainLooper()).idle()
        await(client.stopScanningForDeviceAvailability(listener, null))
        DtdiHost.addNearbyDevice("Cocina")
        shadowOf(Looper.getMainLooper()).idle()
        // Sala produces true; Cocina arrives after stopping and produces nothing.
        assertEquals(listOf(false, true), seen)
    }

    @Test
    fun payloadsTravelOverTheChannelUntilItCloses() {
        val device = DtdiHost.addNearbyDevice("Sala")
        // The channel is named marcador and carries the INCOMING_CHANNEL type.
        val channel = ChannelInfo("marcador", ChannelInfo.INCOMING_CHANNEL)
        val received = mutableListOf<String>()
        val closed = mutableListOf<String?>()
        val receiver = object : OnPayloadReceivedCallback {
            override fun onPayloadReceived(channelName: String, token: IBinder, payload: ByteArray) {
                received.add("$channelName:${String(payload)}")
            }

            override fun onConnectionClosed(channelName: String?) {
                closed.add(channelName)
            }
        }
        // The receiver is registered for this channel and this device's token, so payloads from
        // the device on marcador reach it.
        await(client.registerPayloadReceiver(channel, device.token, receiver))
        DtdiHost.deliverPayload(device, "marcador", "2-1".toByteArray())
        await(client.sendPayload(channel, device.token, "gol".toByteArray()))
        // Closing the connection is expected to call onConnectionClosed with the channel name.
        await(client.closeConnection(channel, device.token, "fin"))
        // This payload is delivered after the close; the assertions expect it to be dropped.
        DtdiHost.deliverPayload(device, "marcador", "2-2".toByteArray())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("marcador:2-1"), received)
        assertEquals(listOf("marcador"), closed)
        // The outgoing gol payload is recorded by the host as its single sent payload.
        assertEquals("gol", String(DtdiHost.sentPayloads.single().payload))
        // Releases the device only after the assertions have passed.
        await(client.closeDevice(device.token))
    }
}
