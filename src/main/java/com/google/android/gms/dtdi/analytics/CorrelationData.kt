package com.google.android.gms.dtdi.analytics

import android.os.SystemClock
import com.google.android.gms.dtdi.core.AnalyticsInfo
import com.google.android.gms.internal.dtdi.zzgi
import java.util.concurrent.TimeUnit

/**
 * Wrapper for [Identifiers] and clock. The [Identifiers] are regenerated once they are
 * older than a day.
 */
class CorrelationData private constructor(
  identifiers: Identifiers,
  clock: zzgi,
  genesisMillis: Long = SystemClock.elapsedRealtime()
) {
  /** The current [Identifiers]. */
  private var identifiers: Identifiers = identifiers
  
  /** The genesisMillis of the [Identifiers] object. Used to trigger regenerating identifiers. */
  private var genesisMillis: Long = genesisMillis
  
  /** The clock handed on to [CorrelationData] derived from this one. */
  internal val clock = clock
  
  /** Object to lock for synchronized access. */
  private val lock = Object()
  
  /**
   * Gets an [Identifiers] object representing metadata pertaining to the telemetry data
   * to be collected.
   *
   * @return The [Identifiers] representing the correlation data.
   */
  fun getIdentifiers(): Identifiers = getIdentifiersWithAge().first
  
  /**
   * Gets the current [Identifiers], regenerating them first if they are older than
   * [MAX_AGE_MILLIS], paired with their age in milliseconds.
   *
   * @return The [Identifiers] and their age.
   */
  internal fun getIdentifiersWithAge(): Pair<Identifiers, Long> = synchronized(lock) {
    val now = SystemClock.elapsedRealtime()
    // Regenerates once the identifiers are at least 24 hours old. Example: genesis 1000 and now
    // 86_401_000 gives 1000 <= 1000, so they regenerate.
    if (genesisMillis <= now - MAX_AGE_MILLIS) {
      // elapsedRealtime counts through deep sleep and ignores wall-clock changes, so the age is
      // not affected by the user setting the time.
      genesisMillis = SystemClock.elapsedRealtime()
      identifiers = identifiers.regenerate()
    }
    Pair(identifiers, now - genesisMillis)
  }
  
  /**
   * Returns CorrelationData as [AnalyticsInfo].
   *
   * @return [AnalyticsInfo]
   */
  fun getAnalyticsInfo(): AnalyticsInfo = synchronized(lock) {
    // getIdentifiers takes the same lock again. JVM monitors are reentrant, so this cannot
    // deadlock, and these identifiers match the genesisMillis read below.
    val current = getIdentifiers()
    AnalyticsInfo.Builder().apply {
      setCorrelationId(current.correlationId.toByteArray())
      setLocalEphemeralDeviceId(current.ephemeralDeviceId.toByteArray())
      setRegenerated(current.regenerated)
      setGenesisMillis(this@CorrelationData.genesisMillis)
      current.parentCorrelationId?.toByteArray()?.let { setParentCorrelationId(it) }
    }.build()
  }
  
  companion object {
    private val MAX_AGE_MILLIS = TimeUnit.HOURS.toMillis(24)
    
    private val CLOCK = zzgi()
    
    /** Create a new CorrelationData using a custom clock. */
    fun createWithClock(clock: zzgi): CorrelationData {
      // This builds a fresh root with no parent and regenerated false, and genesis defaults to
      // now.
      return CorrelationData(
        Identifiers(
          /* parentCorrelationId = */ null,
          /* correationId = */ Identifiers.generateIdDistinctFrom(null),
          /* ephemeralDeviceId = */ Identifiers.generateIdDistinctFrom(null),
          /* regenerated = */ false
        ),
        clock
      )
    }
    
    /** Returns a new Correlation Data for use as a parent or standalone data set. */
    fun createNew() = CorrelationData.createWithClock(CLOCK)
    
    /** Creates a parent instance of Correlation Data from a child data instance. */
    fun createParentFromChild(childCorrelationData: CorrelationData): CorrelationData {
      val (identifiers, age) = childCorrelationData.getIdentifiersWithAge()
      // A child without a parent id yields an unrelated new root on the child's clock.
      val parent = identifiers.parentCorrelationId ?: return createWithClock(childCorrelationData.clock)
      val regenerated = identifiers.regenerated
      val clock = childCorrelationData.clock
      return AnalyticsInfo.Builder().run {
        // The genesis is back-dated so the parent keeps the child's age and expires with it.
        // Example: age 5000 at now 100000 gives genesis 95000.
        setGenesisMillis(SystemClock.elapsedRealtime() - age)
        setRegenerated(regenerated)
        // The child's parent id becomes this correlation id. The result has no parent of its own
        // and a new ephemeral device id.
        setCorrelationId(parent.toByteArray())
        setLocalEphemeralDeviceId(Identifiers.generateIdDistinctFrom(null).toByteArray())
        CorrelationData.fromAnalyticsInfo(build(), clock)
      }
    }
    
    /** Create an instance of [CorrelationData] from [analyticsInfo] with the default clock. */
    fun createFromAnalyticsInfo(analyticsInfo: AnalyticsInfo) = fromAnalyticsInfo(analyticsInfo, CLOCK)
    
    /** Create an instance of [CorrelationData] from [AnalyticsInfo]. */
    internal fun fromAnalyticsInfo(analyticsInfo: AnalyticsInfo, clock: zzgi) = CorrelationData(
      Identifiers(
        analyticsInfo.parentCorrelationId?.let { Identifiers.OpaqueId(it) },
        Identifiers.OpaqueId(analyticsInfo.correlationId),
        Identifiers.OpaqueId(analyticsInfo.localEphemeralDeviceId),
        analyticsInfo.regenerated
      ),
      clock,
      /* genesisMillis = */ analyticsInfo.genesisMillis
    )
  }
}
