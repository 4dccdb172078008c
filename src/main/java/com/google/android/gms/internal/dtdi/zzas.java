/*
 * Starts from the shared default instance that zzat.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzat}. */
public final class zzas
    extends zzid
    implements zzjl {
  zzas(zzcz zzcz) {
    super(zzat.zza());
  }

  private zzas() {
    super(null);
    throw null;
  }
}
