package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzcu}. */
public final class zzct extends zzid implements zzjl {
  zzct(zzcz zzcz) {
    super(zzcu.zzb);
  }

  /** The version code. */
  public final zzct zza(int value) {
    zzs();
    ((zzcu) this.zza).zzd |= 0x00000001;
    ((zzcu) this.zza).zze = value;
    return this;
  }

  /** The version number from the version name, or -1. */
  public final zzct zzb(long value) {
    zzs();
    ((zzcu) this.zza).zzd |= 0x00000002;
    ((zzcu) this.zza).zzf = value;
    return this;
  }

  /** The DTDI SDK version. */
  public final zzct zzc(String value) {
    zzs();
    value.getClass();
    ((zzcu) this.zza).zzd |= 0x00000004;
    ((zzcu) this.zza).zzg = value;
    return this;
  }
}
