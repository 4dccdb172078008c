/*
 * Starts from the shared default instance that zzbb.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzbb}. */
public final class zzba
    extends zzid
    implements zzjl {
  zzba(zzcz zzcz) {
    super(zzbb.zza());
  }

  private zzba() {
    super(null);
    throw null;
  }
}
