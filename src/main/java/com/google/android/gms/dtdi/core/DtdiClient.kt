/*
 * Declares an asynchronous client whose every call returns a Task: it checks API availability,
 * builds device-picker intents, starts and stops availability scans, and opens payload channels to
 * devices. Callers send and close those channels through an IBinder token. The companion turns the
 * result of a picker activity into a GetDevicesResult. It reads a versioned SAFE_DEVICES bundle
 * when that extra is present and falls back to a directly parcelled DEVICES extra otherwise.
 */
package com.google.android.gms.dtdi.core

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.IBinder
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.HasApiKey
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.dtdi.analytics.CorrelationData
import com.google.android.gms.tasks.Task

interface DtdiClient : HasApiKey<Api.ApiOptions.NoOptions> {
    fun getApiAvailability(): Task<ApiAvailability>

    /**
     * Same as the overload below but with no devicePickerTheme argument.
     */
    fun createDevicePickerIntent(
        deviceFilters: List<DeviceFilter>,
        allowMultipleDeviceSelection: Boolean,
        wakeupRequest: WakeUpRequest,
        parentCorrelationData: CorrelationData?,
    ): Task<IntentSender>

    fun createDevicePickerIntent(
        deviceFilters: List<DeviceFilter>,
        allowMultipleDeviceSelection: Boolean,
        wakeupRequest: WakeUpRequest,
        parentCorrelationData: CorrelationData?,
        devicePickerTheme: Int,
    ): Task<IntentSender>

    /**
     * Takes the listener given to startScanningForDeviceAvailability, so pass that same instance.
     */
    fun stopScanningForDeviceAvailability(
        listener: DeviceAvailabilityListener,
        parentAnalyticsInfo: AnalyticsInfo?,
    ): Task<Void>

    /**
     * deviceFilters may be null here, unlike the picker calls, which always need a list.
     */
    fun startScanningForDeviceAvailability(
        deviceFilters: List<DeviceFilter>?,
        listener: DeviceAvailabilityListener,
        feature: Int,
        parentAnalyticsInfo: AnalyticsInfo?,
    ): Task<Void>

    fun closeDevice(token: IBinder): Task<Void>

    fun registerPayloadReceiver(
        channelInfo: ChannelInfo,
        token: IBinder,
        onPayloadReceivedCallback: OnPayloadReceivedCallback,
    ): Task<Void>

    fun sendPayload(
        channelInfo: ChannelInfo,
        token: IBinder,
        bytes: ByteArray,
    ): Task<Void>

    fun closeConnection(channelInfo: ChannelInfo, token: IBinder, closeReason: String?): Task<Void>

    fun zza(request: zzm): Task<PackageConfiguration>

    companion object {
        // Gives null for a non-OK result. Otherwise it gives either the parsed version-1 bundle or
        // the legacy DEVICES parcelable.
        fun getDevicesResultFromActivityResult(
            resultCode: Int,
            resultData: Intent,
        ): GetDevicesResult? {
            // A canceled picker, or any other code that is not RESULT_OK, gives null without
            // reading resultData.
            if (resultCode != Activity.RESULT_OK) {
                return null
            } else if (resultData.hasExtra("com.google.android.gms.dtdi.discovery.SAFE_DEVICES")) {
                val bundle = resultData.getBundleExtra("com.google.android.gms.dtdi.discovery.SAFE_DEVICES")
                // If the key exists but does not hold a Bundle, getBundleExtra yields null and
                // checkNotNull throws IllegalStateException("Missing extra.").
                checkNotNull(bundle) { "Missing extra." }
                // An absent version key defaults to 0 and fails as "Missing version.". Only 1 is
                // parsed, and a bundle with version 2 fails as "Invalid version.".
                when (bundle.getInt("com.google.android.gms.dtdi.core.extra.SELECTED_DEVICES_VERSION", 0)) {
                    0 -> throw IllegalStateException("Missing version.")
                    1 -> {
                        val analyticsInfo =
                            SafeParcelableSerializer
                                .deserializeFromBytes(
                                    bundle.getByteArray("com.google.android.gms.dtdi.core.extra.ANALYTICS_INFO"),
                                    AnalyticsInfo.CREATOR
                                )
                        val devices = mutableListOf<SelectedDevice>()
                        var i = 0
                        // Devices are stored as consecutive DEVICE_<index> bundles until the first missing one.
                        while (true) {
                            // For example, with DEVICE_0 and DEVICE_2 present but no DEVICE_1, the
                            // loop stops at index 1 and returns one device.
                            val deviceBundle = bundle.getBundle("com.google.android.gms.dtdi.core.extra.DEVICE_$i")
                                ?: break
                            // A missing display name or token throws IllegalStateException, which
                            // drops the whole result and not just this device.
                            val displayName = deviceBundle.getString(
                                "com.google.android.gms.dtdi.core.extra.SELECTED_DEVICE_DISPLAY_NAME"
                            ) ?: error("Required value was null.")
                            val token = deviceBundle.getBinder("com.google.android.gms.dtdi.core.extra.SELECTED_DEVICE_TOKEN")
                                ?: error("Required value was null.")
                            // The remote scope is optional and stays null when its byte array is
                            // absent.
                            val remoteAppScope =
                                deviceBundle.getByteArray("com.google.android.gms.dtdi.core.extra.SELECTED_DEVICE_REMOTE_SCOPE")?.let {
                                    SafeParcelableSerializer.deserializeFromBytes(
                                        it,
                                        RemoteAppScope.CREATOR
                                    )
                                }
                            val selectedDevice = SelectedDevice(token, displayName, remoteAppScope)
                            devices.add(selectedDevice)
                            i++
                        }
                        // The !! throws NullPointerException if the analytics deserialization
                        // produced null.
                        return GetDevicesResult(devices, analyticsInfo!!)
                    }
                    else -> throw IllegalStateException("Invalid version.")
                }
            } else {
                // Legacy path: getParcelableExtra returns null when the DEVICES extra is absent,
                // so the caller can get null even after RESULT_OK.
                return resultData.getParcelableExtra("com.google.android.gms.dtdi.discovery.DEVICES")
            }
        }
    }
}
