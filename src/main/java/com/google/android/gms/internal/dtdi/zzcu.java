package com.google.android.gms.internal.dtdi;

/** The Play services client of the analytics record: its version code, version number and the DTDI SDK version. */
public final class zzcu extends zzih implements zzjl {
  static final zzcu zzb;

  private zzcu() {}

  /** A new builder. */
  public static zzct zza() {
    return (zzct) zzb.zzv();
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
        return new zzcu();
      case 4:
        return new zzct(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzcu defaultInstance = new zzcu();
    zzb = defaultInstance;
    zzih.zzG(zzcu.class, defaultInstance);
  }

  int zzd;

  int zze;

  long zzf;

  String zzg = "";
}
