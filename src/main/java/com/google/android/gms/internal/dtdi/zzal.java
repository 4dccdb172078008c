/*
 * Starts from the shared default instance that zzam.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzam}. */
public final class zzal
    extends zzid
    implements zzjl {
  zzal(zzcz zzcz) {
    super(zzam.zza());
  }

  private zzal() {
    super(null);
    throw null;
  }
}
