package com.google.android.gms.dtdi.core

/**
 * Listener that receives notification of device availability events (such as a device becoming
 * available & unavailable).
 */
public fun interface DeviceAvailabilityListener {
  /**
   * Triggered with the current availability state.
   */
  public fun onDeviceAvailabilityChanged(devicesAvailable: Boolean)
}
