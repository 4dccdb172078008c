/*
 * Supplies the factory that the Api framework calls to create the client. buildClient hands the
 * context, looper, settings and both connection listeners to a new DevicePickerClient. The call
 * classes in this package later use that client's service.
 */
package com.google.android.gms.internal.dtdi

import android.content.Context
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.ClientSettings

class ClientBuilder internal constructor() : Api.AbstractClientBuilder<DevicePickerClient, Api.ApiOptions.NoOptions>() {
    override fun buildClient(
        context: Context, looper: Looper, commonSettings: ClientSettings,
        noOptions: Api.ApiOptions.NoOptions?, connectedListener: ConnectionCallbacks,
        connectionFailedListener: OnConnectionFailedListener
    ): DevicePickerClient {
        // The NoOptions argument is dropped because the client constructor takes no options.
        return DevicePickerClient(context, looper, commonSettings, connectedListener, connectionFailedListener)
    }
}
