/*
 * Starts from the shared default instance that zzar.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzar}. */
public final class zzaq
    extends zzid
    implements zzjl {
  zzaq(zzcz zzcz) {
    super(zzar.zza());
  }

  private zzaq() {
    super(null);
    throw null;
  }
}
