/*
 * Starts from the shared default instance that zzby.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzby}. */
public final class zzaz
    extends zzid
    implements zzjl {
  zzaz(zzcz zzcz) {
    super(zzby.zza());
  }

  private zzaz() {
    super(null);
    throw null;
  }
}
