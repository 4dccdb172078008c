/*
 * Builder over a zzca that is seeded from its shared default. zzb stores category.zza() in zze and
 * ORs 1 into zzd, while zza stores priority.zza() in zzf and ORs 2, so calling both sets both low
 * bits. Each setter returns this so calls can be chained.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbz extends zzid implements zzjl {
  public final zzbz zza(zzh priority) {
    // zzs() runs before every write to the wrapped zzca.
    this.zzs();
    ((zzca) this.zza).zzf = priority.zza();
    ((zzca) this.zza).zzd |= 2;
    return this;
  }

  public final zzbz zzb(zzq category) {
    this.zzs();
    ((zzca) this.zza).zze = category.zza();
    ((zzca) this.zza).zzd |= 1;
    return this;
  }

  zzbz(zzcz marker) {
    super(zzca.zzb());
  }

  private zzbz() {
    super(null);
    throw null;
  }
}
