package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzaa}. */
public final class zzx extends zzid implements zzjl {
  zzx(zzcz zzcz) {
    super(zzaa.zza());
  }
}
