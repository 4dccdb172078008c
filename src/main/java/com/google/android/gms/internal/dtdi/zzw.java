package com.google.android.gms.internal.dtdi;

/** The battery state of the analytics record: level in percent and whether it is charging. */
public final class zzw extends zzih implements zzjl {
  static final zzw zzb;

  private zzw() {}

  /** A new builder. */
  public static zzv zza() {
    return (zzv) zzb.zzv();
  }

  @Override
  protected final Object zze(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return zzD(zzb, "", new Object[0]);
      case 3:
        return new zzw();
      case 4:
        return new zzv(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzw defaultInstance = new zzw();
    zzb = defaultInstance;
    zzih.zzG(zzw.class, defaultInstance);
  }

  int zzd;

  int zze;

  boolean zzf;
}
