/*
 * Implements DtdiClient on top of GoogleApi: each call wraps a call object in a TaskApiCall or
 * RegistrationMethods bundle, tags it with the required feature and a numeric method key, and
 * queues it with doRead, doWrite or doRegisterEventListener, returning a Task. Listener-based
 * calls wrap the listener in a ListenerHolder under a name tag, and the matching stop call must
 * rebuild a key from the same listener and tag. Both constructors bind to the single Api
 * description kept in the companion.
 */
package com.google.android.gms.internal.dtdi

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.os.IBinder
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.ListenerHolders
import com.google.android.gms.common.api.internal.RegistrationMethods
import com.google.android.gms.common.api.internal.TaskApiCall
import com.google.android.gms.dtdi.analytics.CorrelationData
import com.google.android.gms.dtdi.core.AnalyticsInfo
import com.google.android.gms.dtdi.core.ApiAvailability
import com.google.android.gms.dtdi.core.ChannelInfo
import com.google.android.gms.dtdi.core.DeviceAvailabilityListener
import com.google.android.gms.dtdi.core.DeviceFilter
import com.google.android.gms.dtdi.core.DtdiClient
import com.google.android.gms.dtdi.core.OnPayloadReceivedCallback
import com.google.android.gms.dtdi.core.PackageConfiguration
import com.google.android.gms.dtdi.core.WakeUpRequest
import com.google.android.gms.tasks.Task

/**
 * GoogleApi-based client for the dtdi API surface.
 */
class zzet : GoogleApi<Api.ApiOptions.NoOptions>, DtdiClient {

    /**
     * Both constructors use default settings and no options, so every instance connects through
     * the same Api and ClientKey.
     */
    constructor(activity: Activity) : super(activity, zzd, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS)

    constructor(context: Context) : super(context, zzd, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS)

    companion object {
        @JvmField
        val zza_2: Int = 0
        private val zzb = Api.ClientKey<Api.Client>()
        private val zzc = ClientBuilder()
        // Declared after zzb and zzc because companion initializers run in order; placed first, it
        // would receive null for the builder and key.
        private val zzd = Api("Dtdi.API", zzc as Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>, zzb)
    }

    /** DtdiClient implementation */
    override fun createDevicePickerIntent(
        deviceFilters: List<DeviceFilter>,
        allowMultipleDeviceSelection: Boolean,
        wakeupRequest: WakeUpRequest,
        parentCorrelationData: CorrelationData?
    ): Task<IntentSender> {
        // This overload passes 0 as the picker theme; otherwise it matches the themed overload
        // below, sharing method key 28301.
        return doWrite(
            TaskApiCall.builder<DevicePickerClient, IntentSender>()
                .run(
                    DeviceFilterWakeUpCall(
                        deviceFilters,
                        allowMultipleDeviceSelection,
                        wakeupRequest,
                        parentCorrelationData,
                        0
                    )
                )
                .setFeatures(com.google.android.gms.dtdi.zza.zzb)
                .setMethodKey(28301)
                .build())
    }

    override fun createDevicePickerIntent(
        deviceFilters: List<DeviceFilter>,
        allowMultipleDeviceSelection: Boolean,
        wakeupRequest: WakeUpRequest,
        parentCorrelationData: CorrelationData?,
        devicePickerTheme: Int
    ): Task<IntentSender> {
        return doWrite(
            TaskApiCall.builder<DevicePickerClient, IntentSender>()
                .run(
                    DeviceFilterWakeUpCall(
                        deviceFilters,
                        allowMultipleDeviceSelection,
                        wakeupRequest,
                        parentCorrelationData,
                        devicePickerTheme
                    )
                )
                .setFeatures(com.google.android.gms.dtdi.zza.zzb)
                .setMethodKey(28301)
                .build())
    }

    override fun registerPayloadReceiver(
        channelInfo: ChannelInfo,
        token: IBinder,
        onPayloadReceivedCallback: OnPayloadReceivedCallback
    ): Task<Void> {
        // Wraps the callback in a ListenerHolder on this client's looper under the tag
        // payloadReceiverListener; its listener key is what any later unregistration must match.
        val holder: ListenerHolder<OnPayloadReceivedCallback> = registerListener(onPayloadReceivedCallback, "payloadReceiverListener")
        // The register call receives both the holder and this client; 28303 is also the key zzen
        // passes to doUnregisterEventListener when a connection closes, so both removals are
        // reported under one key.
        return doRegisterEventListener(
            RegistrationMethods.builder<DevicePickerClient, OnPayloadReceivedCallback>()
                .register(
                    OpenChannelCall(
                        channelInfo,
                        token,
                        holder,
                        this
                    )
                )
                .unregister(SetResultRemoteCall())
                .withHolder(holder)
                .setFeatures(com.google.android.gms.dtdi.zza.zzb)
                .setMethodKey(28303)
                .build()
        )
    }

    override fun closeConnection(
        channelInfo: ChannelInfo,
        token: IBinder,
        closeReason: String?
    ): Task<Void> {
        // The close reason may be null and is passed to the call object as given, alongside the
        // channel and token.
        return doWrite(
            TaskApiCall.builder<DevicePickerClient, Void>()
                .run(SendMessageCall(channelInfo, token, closeReason))
                .setFeatures(com.google.android.gms.dtdi.zza.zzb)
                .setMethodKey(28304)
                .build())
    }

    override fun sendPayload(channelInfo: ChannelInfo, token: IBinder, bytes: ByteArray): Task<Void> {
        // Queued as a write under method key 28302, separate from the 28301 picker calls and the
        // 28303 registration key.
        return doWrite(
            TaskApiCall.builder<DevicePickerClient, Void>()
                .run(SendPayloadCall(channelInfo, token, bytes))
                .setFeatures(com.google.android.gms.dtdi.zza.zzb)
                .setMethodKey(28302)
                .build()
        )
    }

    override fun zza(request: com.google.android.gms.dtdi.core.zzm): Task<PackageConfiguration> {
        // Queued with doRead under method key 28306, as is getApiAvailability, while the send,
        // close and picker calls use doWrite.
        return doRead(
            TaskApiCall.builder<DevicePickerClient, PackageConfiguration>()
                .run(GetDevicesCall(request))
                .setFeatures(com.google.android.gms.dtdi.zza.zzb)
                .setMethodKey(28306)
                .build())
    }

    override fun closeDevice(token: IBinder): Task<Void> {
        // Takes only the device token, with no channel info, and is keyed 28307.
        return doWrite(
            TaskApiCall.builder<DevicePickerClient, Void>()
                .run(UnregisterTokenCall(token))
                .setFeatures(com.google.android.gms.dtdi.zza.zzb)
                .setMethodKey(28307)
                .build()
        )
    }

    override fun getApiAvailability(): Task<ApiAvailability> {
        return doRead(
            TaskApiCall.builder<DevicePickerClient, ApiAvailability>()
                .run(RegisterCallbackCall())
                .setFeatures(com.google.android.gms.dtdi.zza.zzb)
                .setMethodKey(28310)
                .build())
    }

    override fun startScanningForDeviceAvailability(
        deviceFilters: List<DeviceFilter>?,
        listener: DeviceAvailabilityListener,
        feature: Int,
        parentAnalyticsInfo: AnalyticsInfo?
    ): Task<Void> {
        // The tag deviceAvailabilityListener must stay identical to the one
        // stopScanningForDeviceAvailability uses, or the stop call builds a key that matches no
        // registration.
        val holder: ListenerHolder<DeviceAvailabilityListener> = registerListener(listener, "deviceAvailabilityListener")
        // The unregister call is built now with the same feature and analytics info, so removal
        // reuses the values given at start.
        return doRegisterEventListener(
            RegistrationMethods.builder<DevicePickerClient, DeviceAvailabilityListener>()
                .withHolder(holder)
                .setFeatures(com.google.android.gms.dtdi.zza.zzb)
                .register(
                    StartDiscoveryCall(
                        deviceFilters,
                        feature,
                        parentAnalyticsInfo,
                        holder
                    )
                )
                .unregister(SetAnalyticsCall(feature, parentAnalyticsInfo))
                .setMethodKey(28321)
                .build()
        )
    }

    override fun stopScanningForDeviceAvailability(
        listener: DeviceAvailabilityListener,
        parentAnalyticsInfo: AnalyticsInfo?
    ): Task<Void> {
        // Rebuilds the listener key from the same listener object and tag used at start; the
        // Task<Boolean> from unregistration, keyed 28322, is then turned into a Task<Void> by
        // UnregisterResultContinuation.
        return doUnregisterEventListener(
            ListenerHolders.createListenerKey(
                listener,
                "deviceAvailabilityListener"
            ),
            28322
        ).continueWithTask(UnregisterResultContinuation())
    }
}
