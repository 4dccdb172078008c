package com.google.android.gms.internal.dtdi

import android.content.Context
import android.content.Intent
import android.os.DeadObjectException
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.common.internal.IAccountAccessor
import java.io.FileDescriptor
import java.io.PrintWriter

/**
 * The connection to the DTDI service. Connecting binds the service through [DtdiServiceBinding],
 * then reports the binding and the connection to the GoogleApi machinery that started it.
 */
class DevicePickerClient(
    private val context: Context,
    looper: Looper,
    clientSettings: ClientSettings,
    private val connectedListener: ConnectionCallbacks,
    connectionFailedListener: OnConnectionFailedListener
) : Api.Client {
    private var boundService: DtdiService? = null

    /** The bound service; a client that is not connected has none. */
    val service: DtdiService
        get() = boundService ?: throw DeadObjectException()

    override fun connect(callbacks: BaseGmsClient.ConnectionProgressReportCallbacks) {
        boundService = DtdiServiceBinding.bind(context)
        callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS)
        connectedListener.onConnected(null)
    }

    override fun disconnect() {
        boundService = null
    }

    override fun disconnect(reason: String) = disconnect()

    override fun isConnected(): Boolean = boundService != null

    override fun isConnecting(): Boolean = false

    /** The features the bound service offers; the calls' required features are checked against these. */
    override fun getAvailableFeatures(): Array<Feature> = boundService?.features ?: emptyArray()

    override fun getRequiredFeatures(): Array<Feature> = emptyArray()

    /** The service is bound by [DtdiServiceBinding], not through the Play services APK check. */
    override fun requiresGooglePlayServices(): Boolean = false

    override fun requiresSignIn(): Boolean = false

    override fun requiresAccount(): Boolean = false

    override fun providesSignIn(): Boolean = false

    override fun getSignInIntent(): Intent? = null

    override fun getMinApkVersion(): Int = 0

    override fun getServiceBrokerBinder(): IBinder? = null

    override fun getEndpointPackageName(): String = context.packageName

    override fun getLastDisconnectMessage(): String? = null

    override fun getScopesForConnectionlessNonSignIn(): Set<Scope> = emptySet()

    override fun getRemoteService(accountAccessor: IAccountAccessor?, scopes: Set<Scope>?) {}

    override fun onUserSignOut(callbacks: BaseGmsClient.SignOutCallbacks) {
        callbacks.onSignOutComplete()
    }

    override fun dump(prefix: String, fd: FileDescriptor?, writer: PrintWriter, args: Array<String>?) {
        writer.append(prefix).append("connected=").println(isConnected)
    }
}
