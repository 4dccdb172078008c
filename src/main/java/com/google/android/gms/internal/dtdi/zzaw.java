/*
 * Message type that nests one zzap, zzam, zzar, zzat and zzav plus an int; a static block
 * registers its shared default with zzih, and zze returns that default, bare instances or zzan
 * builders.
 */
package com.google.android.gms.internal.dtdi;

public final class zzaw extends zzih implements zzjl {
  private zzaw() {}

  private static final zzaw zzb;

  static zzaw zza() {
    return zzb;
  }

  @Override
  protected final Object zze(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] info = {"", "", "", "", "", ""};
        String info2 = "";
        return zzD(zzb, info2, info);
      case 3:
        return new zzaw();
      case 4:
        return new zzan(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzaw defaultInstance = new zzaw();
    zzb = defaultInstance;
    zzih.zzG(zzaw.class, defaultInstance);
  }

  private int zzd;

  private zzap zze;

  private zzam zzf;

  private zzar zzg;

  private zzat zzh;

  private zzav zzi;
}
