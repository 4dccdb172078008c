package com.google.android.gms.dtdi.core

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/** Features that the Device Availability API can check if active. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
public annotation class DeviceAvailabilityFeature {
  /**
   * The values are not contiguous, since INTELLIGENT_ICON_CALL_TRANSFER is Int.MAX_VALUE. Do not
   * treat them as a dense range or an array index.
   */
  public companion object {
    /** Unknown feature */
    public const val UNKNOWN: Int = 0
    
    /** Cross-device SDK */
    public const val CROSS_DEVICE_SDK: Int = 1
    
    /** Call transfer */
    public const val CALL_TRANSFER: Int = 2
    
    /** Call transfer with intelligent icons */
    public const val INTELLIGENT_ICON_CALL_TRANSFER: Int = Int.MAX_VALUE
  }
}
