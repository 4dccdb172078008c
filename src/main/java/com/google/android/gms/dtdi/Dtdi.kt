package com.google.android.gms.dtdi

import android.app.Activity
import android.content.Context
import com.google.android.gms.dtdi.core.DtdiClient
import com.google.android.gms.internal.dtdi.zzet
import kotlin.jvm.JvmStatic

/**
 * The entrypoint of the library.
 */
class Dtdi private constructor() {
  companion object {
    /**
     * Gets a client instance for use with an activity.
     *
     * @param activity The [Activity] the client is created for.
     * @return An instance of [DtdiClient].
     */
    @JvmStatic
    fun getClient(activity: Activity): DtdiClient = zzet(activity)
    
    /**
     * Gets a client instance for use with a context.
     *
     * @param context The [Context] the client is created for.
     * @return An instance of [DtdiClient].
     */
    @JvmStatic
    fun getClient(context: Context): DtdiClient = zzet(context)
  }
}
