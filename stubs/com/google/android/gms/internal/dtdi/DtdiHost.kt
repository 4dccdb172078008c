/*
 * Stand-in for the Google Play services process that serves the DTDI API, and for the nearby
 * devices it talks to. It runs in this process: each request arrives marshalled into a Parcel and
 * is read field by field as a binder call would be, and it answers through the request's own
 * callback binders. Devices are only the ones it is told of with addNearbyDevice; payloads sent to
 * them are kept in sentPayloads, and deliverPayload plays a device sending one.
 */
package com.google.android.gms.internal.dtdi

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.dtdi.analytics.CorrelationData
import com.google.android.gms.dtdi.core.AnalyticsInfo
import com.google.android.gms.dtdi.core.ApiAvailability
import com.google.android.gms.dtdi.core.PackageConfiguration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object DtdiHost : DtdiService {
    const val ACTION_PICK_DEVICES = "com.google.android.gms.dtdi.PICK_DEVICES"

    /** A nearby device; its token is what the client gets for it. */
    class Device(val name: String) {
        val token: IBinder = Binder()
    }

    /** A payload sent to a device on a channel. */
    class SentPayload(val channelName: String, val token: IBinder, val payload: ByteArray)

    private class Channel(val name: String, val token: IBinder, val receiver: IBinder)

    private class Picker(val allowMultiple: Boolean, val analyticsInfo: AnalyticsInfo?)

    override val features: Array<Feature> = arrayOf(com.google.android.gms.dtdi.zza.zzb)

    val nearbyDevices = CopyOnWriteArrayList<Device>()
    val sentPayloads = CopyOnWriteArrayList<SentPayload>()

    /** Logging consent per API surface, as the user set it; a surface not set has none. */
    val loggingConsent = ConcurrentHashMap<Int, Boolean>()
    var cookieBucketId: Int? = null

    private val scanListeners = ConcurrentHashMap<Int, CopyOnWriteArrayList<IBinder>>()
    private val channels = CopyOnWriteArrayList<Channel>()
    private var pickers = 0
    private var lastPicker: Picker? = null
    private lateinit var context: Context

    internal fun attach(context: Context): DtdiService {
        this.context = context
        return this
    }

    fun addNearbyDevice(name: String): Device {
        val device = Device(name)
        nearbyDevices.add(device)
        scanListeners.values.flatten().forEach { DeviceAvailabilityListenerProxy(it).zzb(true) }
        return device
    }

    /** A device sends a payload on a channel: every receiver registered for it gets the payload. */
    fun deliverPayload(device: Device, channelName: String, payload: ByteArray) {
        channels.filter { it.name == channelName && it.token == device.token }
            .forEach { PayloadCallbackProxy(it.receiver).zzc(channelName, device.token, payload) }
    }

    /** The result the picker of the last picker intent gives back: the nearby devices, one unless several may be picked. */
    fun answerPicker(): Intent {
        val picker = checkNotNull(lastPicker) { "No picker was asked for." }
        val analyticsInfo = picker.analyticsInfo ?: CorrelationData.createNew().getAnalyticsInfo()
        val bundle = Bundle()
        bundle.putInt("com.google.android.gms.dtdi.core.extra.SELECTED_DEVICES_VERSION", 1)
        bundle.putByteArray(
            "com.google.android.gms.dtdi.core.extra.ANALYTICS_INFO",
            SafeParcelableSerializer.serializeToBytes(analyticsInfo)
        )
        val picked = if (picker.allowMultiple) nearbyDevices else nearbyDevices.take(1)
        picked.forEachIndexed { i, device ->
            bundle.putBundle("com.google.android.gms.dtdi.core.extra.DEVICE_$i", Bundle().apply {
                putString("com.google.android.gms.dtdi.core.extra.SELECTED_DEVICE_DISPLAY_NAME", device.name)
                putBinder("com.google.android.gms.dtdi.core.extra.SELECTED_DEVICE_TOKEN", device.token)
            })
        }
        return Intent().putExtra("com.google.android.gms.dtdi.discovery.SAFE_DEVICES", bundle)
    }

    /** Forgets devices, payloads, consent, scans and channels. */
    fun reset() {
        nearbyDevices.clear()
        sentPayloads.clear()
        loggingConsent.clear()
        cookieBucketId = null
        scanListeners.clear()
        channels.clear()
        lastPicker = null
    }

    override fun wakeUpDevices(request: DevicePickerRequest) {
        val fields = Fields(request)
        val options = Fields(fields.read(1) { p, h -> SafeParcelReader.createParcelable(p, h, zzgg.CREATOR) }!!)
        lastPicker = Picker(
            options.read(2, SafeParcelReader::readBoolean) ?: false,
            fields.read(5) { p, h -> SafeParcelReader.createParcelable(p, h, AnalyticsInfo.CREATOR) }
        )
        val intent = Intent(ACTION_PICK_DEVICES).setPackage(context.packageName)
        val sender = PendingIntent.getActivity(context, ++pickers, intent, PendingIntent.FLAG_IMMUTABLE).intentSender
        // A PendingIntent's IntentSender does not parcel under Robolectric, so the client's own
        // callback object, which lives in this process, is called directly.
        val callback = fields.binder(3)
        val picker = callback.queryLocalInterface("com.google.android.gms.dtdi.core.internal.ICreateDevicePickerIntentCallback")
            as? PickerCallback ?: DevicePickerCallbackProxy(callback)
        picker.onResult(Status.RESULT_SUCCESS, IntentSenderParcel(sender))
    }

    override fun getDevices(request: zzfo) {
        val fields = Fields(request)
        val availability = Bundle()
        fields.read(1, SafeParcelReader::createIntegerList)?.forEach { surface ->
            loggingConsent[surface]?.let { availability.putInt(surface.toString(), if (it) 1 else 2) }
        }
        DeviceCallbackProxy(fields.binder(2))
            .onResult(Status.RESULT_SUCCESS, PackageConfiguration(availability, false, cookieBucketId))
    }

    override fun openChannel(request: ChannelRequest) {
        val fields = Fields(request)
        channels.add(Channel(fields.string(4)!!, fields.token(1), fields.binder(2)))
        succeed(fields.binder(3))
    }

    override fun getAvailability(request: ApiAvailabilityRequest) {
        ApiAvailabilityCallbackProxy(Fields(request).binder(1)).onResult(Status.RESULT_SUCCESS, ApiAvailability(true))
    }

    /** The message closes the channel; the receivers on it are told. */
    override fun sendMessage(request: MessageRequest) {
        val fields = Fields(request)
        close { it.name == fields.string(4) && it.token == fields.token(1) }
        succeed(fields.binder(3))
    }

    override fun sendPayload(request: PayloadRequest) {
        val fields = Fields(request)
        sentPayloads.add(SentPayload(fields.string(4)!!, fields.token(1), fields.read(2, SafeParcelReader::createByteArray)!!))
        succeed(fields.binder(3))
    }

    /** Stops the scans for the feature given as the flags. */
    override fun setAnalytics(request: StatusRequest) {
        val fields = Fields(request)
        scanListeners.remove(fields.read(1, SafeParcelReader::readInt))
        succeed(fields.binder(2))
    }

    override fun startDiscovery(request: DeviceFilterRequest) {
        val fields = Fields(request)
        val listener = fields.binder(2)
        scanListeners.getOrPut(fields.read(3, SafeParcelReader::readInt) ?: 0) { CopyOnWriteArrayList() }.add(listener)
        DeviceAvailabilityListenerProxy(listener).zzb(nearbyDevices.isNotEmpty())
        succeed(fields.binder(4))
    }

    /** Closes every channel of the device. */
    override fun unregisterToken(request: ConnectCallback) {
        val fields = Fields(request)
        close { it.token == fields.token(1) }
        succeed(fields.binder(2))
    }

    private fun close(which: (Channel) -> Boolean) {
        channels.filter(which).forEach {
            channels.remove(it)
            PayloadCallbackProxy(it.receiver).zzb(it.name)
        }
    }

    private fun succeed(statusCallback: IBinder) {
        IStatusCallback.Stub.asInterface(statusCallback).onResult(Status.RESULT_SUCCESS)
    }

    /** The fields of a SafeParcelable as they travel in a Parcel, read by id. */
    private class Fields(request: Parcelable) {
        private val parcel = Parcel.obtain()
        private val headers = HashMap<Int, Pair<Int, Int>>()

        init {
            request.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            val end = SafeParcelReader.validateObjectHeader(parcel)
            while (parcel.dataPosition() < end) {
                val header = SafeParcelReader.readHeader(parcel)
                headers[SafeParcelReader.getFieldId(header)] = header to parcel.dataPosition()
                SafeParcelReader.skipUnknownField(parcel, header)
            }
        }

        fun <T> read(id: Int, reader: (Parcel, Int) -> T): T? = headers[id]?.let { (header, position) ->
            parcel.setDataPosition(position)
            reader(parcel, header)
        }

        fun binder(id: Int): IBinder = read(id, SafeParcelReader::readIBinder)!!

        fun string(id: Int): String? = read(id, SafeParcelReader::createString)

        /** The binder inside a TokenWrapper field. */
        fun token(id: Int): IBinder =
            Fields(read(id) { p, h -> SafeParcelReader.createParcelable(p, h, com.google.android.gms.dtdi.core.TokenWrapper.CREATOR) }!!).binder(1)
    }
}
