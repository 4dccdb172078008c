/*
 * Starts from the shared default instance that zzak.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzak}. */
public final class zzab
    extends zzid
    implements zzjl {
  zzab(zzcz zzcz) {
    super(zzak.zza());
  }

  private zzab() {
    super(null);
    throw null;
  }
}
