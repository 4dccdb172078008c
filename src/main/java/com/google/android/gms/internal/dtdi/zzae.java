/*
 * Starts from the shared default instance that zzaf.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzaf}. */
public final class zzae
    extends zzid
    implements zzjl {
  zzae(zzcz zzcz) {
    super(zzaf.zza());
  }

  private zzae() {
    super(null);
    throw null;
  }
}
