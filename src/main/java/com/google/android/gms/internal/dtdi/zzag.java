/*
 * Starts from the shared default instance that zzah.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzah}. */
public final class zzag
    extends zzid
    implements zzjl {
  zzag(zzcz zzcz) {
    super(zzah.zza());
  }

  private zzag() {
    super(null);
    throw null;
  }
}
