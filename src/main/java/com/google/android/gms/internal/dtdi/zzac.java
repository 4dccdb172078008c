/*
 * Starts from the shared default instance that zzad.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzad}. */
public final class zzac extends zzid implements zzjl {
  zzac(zzcz zzcz) {
    super(zzad.zza());
  }

  private zzac() {
    super(null);
    throw null;
  }
}
