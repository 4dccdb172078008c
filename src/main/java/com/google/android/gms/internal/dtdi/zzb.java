package com.google.android.gms.internal.dtdi;

/**
 * An enum field type of the analytics messages. Its values are named only in the message info,
 * which is blank in the code, so its verifier knows no value.
 */
final class zzb {
  static final zzik zza = number -> false;

  private zzb() {}
}
