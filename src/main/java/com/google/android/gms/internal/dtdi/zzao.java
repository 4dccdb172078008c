/*
 * Starts from the shared default instance that zzap.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzap}. */
public final class zzao
    extends zzid
    implements zzjl {
  zzao(zzcz zzcz) {
    super(zzap.zza());
  }

  private zzao() {
    super(null);
    throw null;
  }
}
