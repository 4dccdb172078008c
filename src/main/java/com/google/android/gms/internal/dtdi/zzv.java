package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzw}. */
public final class zzv extends zzid implements zzjl {
  zzv(zzcz zzcz) {
    super(zzw.zzb);
  }

  /** The battery level in percent. */
  public final zzv zza(int value) {
    zzs();
    ((zzw) this.zza).zzd |= 0x00000001;
    ((zzw) this.zza).zze = value;
    return this;
  }

  /** Whether the battery is charging. */
  public final zzv zzb(boolean value) {
    zzs();
    ((zzw) this.zza).zzd |= 0x00000002;
    ((zzw) this.zza).zzf = value;
    return this;
  }
}
