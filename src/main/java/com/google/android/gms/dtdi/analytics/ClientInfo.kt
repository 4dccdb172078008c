package com.google.android.gms.dtdi.analytics

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.google.android.gms.common.util.Hex
import com.google.android.gms.common.wrappers.Wrappers
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.text.Charsets

/**
 * Stores identifying information about a SDK client package and builds [ClientInfo] objects.
 *
 * @param originatingPackageName Prod package name of the client.
 * @param clientPackageVersion Prod package version of the client.
 * @param clientPackageBuildType Whether the client is in debug (1) or release (2).
 * @param dtdiSdkVersionCode Version string of the integrated DTDI module.
 * @param receivingPackageHash First two hex characters of the SHA-256 hash of the alternative package name, if any.
 */
class ClientInfo(
  val originatingPackageName: String,
  val clientPackageVersion: String,
  val clientPackageBuildType: Int,
  val dtdiSdkVersionCode: String,
  val receivingPackageHash: String?
) {
  companion object {
    private fun hashPrefix(string: String): String {
      val digest = try {
        MessageDigest.getInstance("SHA-256")
      } catch (e: NoSuchAlgorithmException) {
        Log.w("ClientInfo", "Hashing algorithm cannot be found")
        null
      }
      // Two lowercase hex characters are exactly the first byte of the 32-byte digest.
      return Hex.bytesToStringLowercase(digest?.digest(string.toByteArray(Charsets.UTF_8))).substring(0, 2)
    }
    
    private fun fetchPackageInfo(context: Context, packageName: String) =
      try {
        // GET_META_DATA is required so that applicationInfo.metaData holds the SDK version name
        // read by the callers.
        Wrappers.packageManager(context).getPackageInfo(packageName, PackageManager.GET_META_DATA)
      } catch (e: PackageManager.NameNotFoundException) {
        // A missing package gives null, which both factory functions turn into a null ClientInfo.
        Log.d(/* tag = */ "ClientInfo", /* msg = */ "unable to get client info for package \"$packageName\"")
        null
      }
    
    /**
     * Debuggable gives 2, otherwise 3. Callers subtract 1, giving 1 for debug and 2 for release as
     * documented for clientPackageBuildType.
     */
    private fun getBuildType(packageInfo: PackageInfo): Int = if(packageInfo.applicationInfo?.flags?.and(ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) 2 else 3
    
    /**
     * Create an instance of [ClientInfo] for an alternative package, with the SHA-256 hash prefix of its name.
     *
     * @param context The bound context of the SDK.
     * @param originatingPackage The package name of the originating client.
     * @param altPackage The name of the alternative package whose metadata is read.
     * @return A [ClientInfo] instance with the hash parameter set, or null if both names are equal
     * or the alternative package is not found.
     */
    fun fromAltPackageName(context: Context, originatingPackage: String, altPackage: String): ClientInfo? {
      // Equal names return null before any package lookup is made.
      if (altPackage == originatingPackage) {
        Log.w("ClientInfo", "Alt package name and originating package name can't be equal: \"$originatingPackage\"")
        return null
      }
      // The alt package's version is not recorded. Only its build type, SDK version name (at most
      // 14 characters) and name hash are kept.
      return fetchPackageInfo(context.applicationContext, altPackage)?.let {
        ClientInfo(
          originatingPackage,/* clientPackageVersion = */
          "",
          getBuildType(it) - 1,
          it.applicationInfo?.metaData?.getString("com.google.ambient.crossdevice.SDK_VERSION_NAME")?.take(14) ?: "",
          hashPrefix(altPackage)
        )
      }
    }
    
    /**
     * Create an instance of [ClientInfo] for a package.
     *
     * @param context The bound context of the SDK.
     * @param packageName The name of the client package.
     * @return A [ClientInfo] instance without a hash, or null if the package is null or not found.
     */
    fun fromPackageName(context: Context, packageName: String?): ClientInfo? = packageName?.let {
      // versionName is cut to 20 characters and the SDK version name to 14. Missing values become
      // empty strings.
      fetchPackageInfo(context.applicationContext, packageName)?.let {
        ClientInfo(
          packageName,
          it.versionName?.take(20) ?: "",
          getBuildType(it) - 1,
          it.applicationInfo?.metaData?.getString("com.google.ambient.crossdevice.SDK_VERSION_NAME")?.take(14) ?: "",
          null
        )
      }
    }
  }
}
