/*
 * Builder for zzay whose setters each call zzs() first, write one field of the zzay held in zza,
 * set a matching bit in that object's zzd mask and return this so calls can be chained.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link zzay}. */
public final class zzax
    extends zzid
    implements zzjl {
  zzax(zzcz zzcz) {
    super(zzay.zza());
  }

  /**
   * Mask bits used here: 0x1 zze, 0x2 zzf, 0x4 zzg, 0x8 zzh, 0x10 zzi, 0x20 zzj, 0x40 zzk, 0x80
   * zzl, 0x400 zzo, 0x800 zzp, 0x1000 zzq.
   */
  public final zzax zza(zzw value) {
    zzs();
    // getClass() throws NullPointerException on a null argument before any field or mask bit
    // changes.
    value.getClass();
    ((zzay) this.zza).zzo = value;
    ((zzay) this.zza).zzd |= 0x400;
    return (this);
  }

  public final zzax zzb(String value) {
    zzs();
    value.getClass();
    ((zzay) this.zza).zzd |= 0x00000001;
    ((zzay) this.zza).zze = value;
    return (this);
  }

  public final zzax zzc(String value) {
    zzs();
    value.getClass();
    ((zzay) this.zza).zzd |= 0x00000002;
    ((zzay) this.zza).zzf = value;
    return (this);
  }

  public final zzax zzd(int value) {
    zzs();
    ((zzay) this.zza).zzd |= 0x00001000;
    ((zzay) this.zza).zzq = value;
    return (this);
  }

  public final zzax zze(zzhf value) {
    zzs();
    ((zzay) this.zza).zzd |= 0x00000020;
    ((zzay) this.zza).zzj = value;
    return (this);
  }

  public final zzax zzf(zzhf value) {
    zzs();
    ((zzay) this.zza).zzd |= 0x00000040;
    ((zzay) this.zza).zzk = value;
    return (this);
  }

  /**
   * Bit 0x80 is set for false as well as true, so the mask records an explicit false.
   */
  public final zzax zzg(boolean value) {
    zzs();
    ((zzay) this.zza).zzd |= 0x00000080;
    ((zzay) this.zza).zzl = value;
    return (this);
  }

  public final zzax zzh(zzhf value) {
    zzs();
    ((zzay) this.zza).zzd |= 0x00000010;
    ((zzay) this.zza).zzi = value;
    return (this);
  }

  public final zzax zzi(zzcu value) {
    zzs();
    value.getClass();
    ((zzay) this.zza).zzp = value;
    ((zzay) this.zza).zzd |= 0x00000800;
    return (this);
  }

  /** Stores the given enum number shifted down by one. */
  public final zzax zzj(int value) {
    // Example: passing 3 stores 2 in zzg and sets bit 0x4 in zzd.
    zzs();
    ((zzay) this.zza).zzg = value - 1;
    ((zzay) this.zza).zzd |= 0x00000004;
    return (this);
  }

  /** Stores the given enum number shifted down by one. */
  public final zzax zzk(int value) {
    // Example: passing 1 stores 0 in zzh and sets bit 0x8 in zzd.
    zzs();
    ((zzay) this.zza).zzh = value - 1;
    ((zzay) this.zza).zzd |= 0x00000008;
    return (this);
  }

  private zzax() {
    super(null);
    throw null;
  }
}
