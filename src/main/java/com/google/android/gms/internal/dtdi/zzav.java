/*
 * Message type holding two ints, a zzca and a long; its shared default is registered with zzih at
 * class load, and zze serves it, fresh instances or zzau builders on numbered requests.
 */
package com.google.android.gms.internal.dtdi;

public final class zzav extends zzih implements zzjl {
  private zzav() {}

  private static final zzav zzb;

  static zzav zza() {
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
        Object[] info = {"", "", "", ""};
        String info2 = "";
        return zzD(zzb, info2, info);
      case 3:
        return new zzav();
      case 4:
        return new zzau(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzav defaultInstance = new zzav();
    zzb = defaultInstance;
    zzih.zzG(zzav.class, defaultInstance);
  }

  private int zzd;

  private zzca zze;

  private long zzf;

  private int zzg;
}
