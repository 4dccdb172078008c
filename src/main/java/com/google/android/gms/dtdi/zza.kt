package com.google.android.gms.dtdi

import com.google.android.gms.common.Feature

/** The features the DTDI calls require of the service. */
object zza {
  /** The DTDI API, version 1. */
  @JvmField
  val zzb = Feature("dtdi", 1L)
}
