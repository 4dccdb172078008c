/*
 * Reads the installed com.google.android.gms package version once, at construction, and adds it as
 * a client-info proto to each log record. The version code is copied directly. The version name is
 * matched against AnalyticsLogger.versionPattern to pull out a numeric part, and -1 is used
 * whenever that fails. If the package cannot be found, the cached proto is null and writes add
 * nothing. When a ClientInfo subject is passed, the written proto also carries its SDK version
 * code, cut to 14 leading elements.
 */
package com.google.android.gms.dtdi.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.google.android.gms.common.wrappers.Wrappers
import com.google.android.gms.internal.dtdi.zzax
import com.google.android.gms.internal.dtdi.zzct
import com.google.android.gms.internal.dtdi.zzcu
import com.google.android.gms.internal.dtdi.zzdc

/** A [LogWriter] which writes the GmsCore client version to the log. */
internal class PackageVersionLogWriter(val context: Context) : LogWriter {
    /**
     * Evaluated once per writer, so every write reuses this single package lookup.
     */
    private val clientInfoProto: zzcu? = try {
        val packageInfo = Wrappers.packageManager(context).getPackageInfo("com.google.android.gms", 0)
        val clientInfoProtoBuilder = zzdc.zza(zzcu.zza())
            .apply {
                zzd(packageInfo.versionCode)

                val versionName = packageInfo.versionName
                zzc(
                    if (versionName != null) {
                        val matcher = AnalyticsLogger.versionPattern.matcher(versionName)
                        // find() uses the first match anywhere in the name. If group 2 is absent
                        // or does not parse as a Long, the value is -1.
                        if (matcher.find()) {
                            matcher.group(2)?.let {
                                try {
                                    it.toLong()
                                } catch (ignored: NumberFormatException) {
                                    -1L
                                }
                            } ?: -1L
                        } else {
                            -1L
                        }
                    } else {
                        -1L
                    },
                )
            }

        clientInfoProtoBuilder.zza()
    } catch (ignored: PackageManager.NameNotFoundException) {
        Log.w("AnalyticsLogger", "Could not find package info for package: com.google.android.gms")
        null
    }

    override fun write(builder: zzax, subject: Any?) {
        writeClientInfo(builder, subject as ClientInfo?)
    }

    fun writeClientInfo(recordBuilder: zzax, clientInfo: ClientInfo?) {
        clientInfoProto?.let {
            val proto = if (clientInfo != null) {
                zzdc.zza(it.zzw() as zzct).apply {
                    // take(14) keeps at most the first 14 elements. Shorter values pass unchanged.
                    zzb(clientInfo.dtdiSdkVersionCode.take(14))
                }.zza()
            } else {
                // Without client info, the cached proto is written as it is.
                it
            }
            recordBuilder.zzi(proto)
        }
    }
}
