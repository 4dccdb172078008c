package com.google.android.gms.internal.dtdi;

/** An enum field type of the result message; its values are not in the code. */
public interface zzh {
  /** The value's number. */
  int zza();
}
