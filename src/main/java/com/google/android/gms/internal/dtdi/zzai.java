/*
 * Starts from the shared default instance that zzaj.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzaj}. */
public final class zzai
    extends zzid
    implements zzjl {
  zzai(zzcz zzcz) {
    super(zzaj.zza());
  }

  private zzai() {
    super(null);
    throw null;
  }
}
