package com.google.android.gms.dtdi.example

import android.content.Intent
import android.content.IntentSender
import com.google.android.gms.dtdi.analytics.CorrelationData
import com.google.android.gms.dtdi.core.ChannelInfo
import com.google.android.gms.dtdi.core.DtdiClient
import com.google.android.gms.dtdi.core.WakeUpRequest
import com.google.android.gms.tasks.Task

/**
 * Example of the library: ask the device picker for one nearby device, then send the picked
 * device a payload on an outgoing channel.
 */
object DtdiExample {
    /** Gets the picker's IntentSender and hands it to [launch], which starts it for a result. */
    fun pickDevice(client: DtdiClient, launch: (IntentSender) -> Unit) {
        client.createDevicePickerIntent(emptyList(), false, WakeUpRequest(Intent.ACTION_VIEW, emptyList(), "example"), CorrelationData.createNew())
            .addOnSuccessListener(launch)
    }

    /** Sends [payload] to the device the picker gave back, or does nothing if none was picked. */
    fun sendToPicked(client: DtdiClient, resultCode: Int, data: Intent, payload: ByteArray): Task<Void>? {
        val device = DtdiClient.getDevicesResultFromActivityResult(resultCode, data)?.devices?.firstOrNull() ?: return null
        return client.sendPayload(ChannelInfo("example", ChannelInfo.OUTGOING_CHANNEL), device.token, payload)
    }
}
