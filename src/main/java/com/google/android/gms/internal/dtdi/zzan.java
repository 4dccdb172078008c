/*
 * Starts from the shared default instance that zzaw.zza() returns, passed to the superclass
 * constructor.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzaw}. */
public final class zzan
    extends zzid
    implements zzjl {
  zzan(zzcz zzcz) {
    super(zzaw.zza());
  }

  private zzan() {
    super(null);
    throw null;
  }
}
