/*
 * Stand-in for the service interface of Google Play services' DTDI (device-to-device) API and for
 * binding it. The real interface lives in Play services, which can't be had here, and its name,
 * descriptor and transaction codes are not in the code; this declares the calls that
 * DevicePickerClient's callers make, and binding hands out the in-process stand-in [DtdiHost].
 */
package com.google.android.gms.internal.dtdi

import android.content.Context
import com.google.android.gms.common.Feature

/** The calls the DTDI client makes on the bound service, one request object each. */
interface DtdiService {
    /** The features the service offers. */
    val features: Array<Feature>

    fun wakeUpDevices(request: DevicePickerRequest)

    fun getDevices(request: zzfo)

    fun openChannel(request: ChannelRequest)

    fun getAvailability(request: ApiAvailabilityRequest)

    fun sendMessage(request: MessageRequest)

    fun sendPayload(request: PayloadRequest)

    fun setAnalytics(request: StatusRequest)

    fun startDiscovery(request: DeviceFilterRequest)

    fun unregisterToken(request: ConnectCallback)
}

/** Binds the DTDI service for a client. */
object DtdiServiceBinding {
    fun bind(context: Context): DtdiService = DtdiHost.attach(context.applicationContext)
}
