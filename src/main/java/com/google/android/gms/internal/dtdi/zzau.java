/*
 * Starts from the shared default instance that zzav.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzav}. */
public final class zzau
    extends zzid
    implements zzjl {
  zzau(zzcz zzcz) {
    super(zzav.zza());
  }

  private zzau() {
    super(null);
    throw null;
  }
}
