package com.google.android.gms.dtdi.analytics

import android.content.Context
import com.google.android.gms.internal.dtdi.zzax
import com.google.android.gms.internal.dtdi.zzay
import com.google.android.gms.internal.dtdi.zzc
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.regex.Pattern

/**
 * Logs analytics through the provided [LoggerTransport].
 */
class AnalyticsLogger<LogProtoT : Any> private constructor(
  internal val context: Context,
  private val logCreator: (LogProtoT) -> zzay,
  private val configurationStrategy: LoggingConfigurationStrategy,
  private val transport: LoggerTransport,
  private val userType: Int,
  private val ioScope: CoroutineScope?
) {
  /** Writer for fields derived from this logger; may be absent. */
  private val loggerFieldWriter by lazy(BatteryStateWriterProvider(this))
  
  /** Writer for fields taken from the [ClientInfo]. */
  private val clientInfoFieldWriter by lazy(PackageVersionLogWriterProvider(this))
  
  /** Writer for the cookie bucket of the logging configuration. */
  private val cookieBucketFieldWriter by lazy(IntegerLogWriterProvider)
  
  /**
   * The explicit value, not the ordinal, is what create passes on and zzk writes. Reordering
   * entries keeps the logged numbers, but changing a value changes them.
   */
  enum class AnalyticsUserType(val value: Int) {
    USER_TYPE_UNKNOWN(1),
    USER_TYPE_PROD(2),
    USER_TYPE_MOBLY(3),
    USER_TYPE_TESTER(4),
    USER_TYPE_OPT_IN_TESTER(5),
  }
  
  /**
   * Logs a reasonable amount of typical client analytics.
   *
   * @param event The proto to log
   */
  fun log(event: LogProtoT, correlationData: CorrelationData, clientInfo: ClientInfo?) {
    // With a scope, launch returns at once and logging runs on that scope. With none, logging runs
    // on the calling thread.
    if (ioScope != null) {
      ioScope.launch { logInternal(event, correlationData, clientInfo) }
    } else {
      logInternal(event, correlationData, clientInfo)
    }
  }
  
  fun logInternal(event: LogProtoT, correlationData: CorrelationData, clientInfo: ClientInfo?) {
    // Nothing is logged when the configuration task fails or disallows logging. Failures also go
    // to ConfigurationFailureListener.
    configurationStrategy.getLoggingConfiguration().addOnCompleteListener { task ->
      if (task.isSuccessful && task.result.isLoggingAllowed) {
        val configuration = task.result
        val page = logCreator.invoke(event).zzw() as zzax
        page.apply {
          if (clientInfo != null) {
            zzb(clientInfo.originatingPackageName)
            zzc(clientInfo.clientPackageVersion)
            // A build type that zzc.zza maps to 0 is left unset rather than written as 0.
            zzc.zza(clientInfo.clientPackageBuildType).takeUnless { it == 0 }?.let { zzj(it) }
          }
          zzk(userType)
          val identifiers = correlationData.getIdentifiers()
          // Only data derived from a parent carries a parent id. Root data from createNew has
          // none, so this field is skipped.
          identifiers.parentCorrelationId?.let { zzh(it.toByteString()) }
          zze(identifiers.correlationId.toByteString())
          zzf(identifiers.ephemeralDeviceId.toByteString())
          zzg(identifiers.regenerated)
          // The lazy writer may be null, in which case no logger-derived fields are written.
          loggerFieldWriter?.write(page, Unit)
          clientInfoFieldWriter.write(page, clientInfo)
          cookieBucketFieldWriter.write(page, configuration.cookieBucketId)
        }
        val record = page.zzo() as zzay
        transport.send(record.zzq())
      }
    }.addOnFailureListener(LoggingConsentFailureListener())
  }
  
  /**
   * The first create always passes a null scope, so it logs on the calling thread. The two
   * overloads also wrap logCreator in different function classes.
   */
  companion object {
    const val DTDI_LOG_SOURCE = "DTDI"
    
    /**
     * Inside the class, '$' is a literal character. Example: "(eng-12-ab-c)" gives group 1 "12"
     * and group 2 "ab", because the lazy group stops at the first '-', ')' or '$'.
     */
    internal val versionPattern = Pattern.compile("""\((?:eng-)?(\d+)-(.+?)[-)$]""")
    
    /**
     * Creates and instance of [AnalyticsLogger] where [logCreator] parses [LogProtoT]
     * to a byte array [ByteArray].
     *
     * @param context The [Context] to be used to specify the logger and identify the SDK.
     * @param logCreator A function that converts [LogProtoT] into a [ByteArray] of its binary form.
     * @param loggingConfigurationStrategy Used to retrieve and setup different logging clients.
     * @param loggerTransport The transport to use the actually send the logs.
     * @param userType The type of user this client will represent.
     */
    fun <T : Any> create(
      context: Context,
      logCreator: (T) -> ByteArray,
      loggingConfigurationStrategy: LoggingConfigurationStrategy,
      loggerTransport: LoggerTransport,
      userType: AnalyticsUserType
    ): AnalyticsLogger<T> = AnalyticsLogger(
      context,
      ParseBytesFunction(logCreator),
      loggingConfigurationStrategy,
      loggerTransport,
      userType.value,
      null
    )
    
    /**
     * Creates and instance of [AnalyticsLogger] where [logCreator] parses [LogProtoT]
     * to a byte array [ByteArray].
     *
     * @param context The [Context] to be used to specify the logger and identify the SDK.
     * @param logCreator A function that accepts [LogProtoT] and returns it binary form.
     * @param loggingConfigurationStrategy Used to retrieve and setup different logging clients.
     * @param loggerTransport The transport strategy to use to deliver logs.
     * @param userType The type of user this client will represent.
     * @param ioScope A [CoroutineScope] to log on, or null to log on the calling thread.
     */
    fun <T : Any> create(
      context: Context,
      logCreator: (T) -> ByteArray,
      loggingConfigurationStrategy: LoggingConfigurationStrategy,
      loggerTransport: LoggerTransport,
      userType: AnalyticsUserType,
      ioScope: CoroutineScope?
    ): AnalyticsLogger<T> = AnalyticsLogger(
      context,
      ParseBytesFunctionDuplicate(logCreator),
      loggingConfigurationStrategy,
      loggerTransport,
      userType.value,
      ioScope
    )
  }
}
