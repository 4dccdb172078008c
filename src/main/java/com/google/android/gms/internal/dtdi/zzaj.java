/*
 * Message type holding two ints, a zzca, a long and a zzhr; its shared default is registered with
 * zzih at class load and returned by zza() and by request 6.
 */
package com.google.android.gms.internal.dtdi;

public final class zzaj extends zzih implements zzjl {

  private zzaj() {}

  static zzaj zza() {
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
        // Six info entries go to zzD, with zzt.zza placed fourth between the strings.
        Object[] info = {"", "", "", zzt.zza, "", ""};
        String info2 = "";
        return zzD(zzb, info2, info);
      case 3:
        return new zzaj();
      case 4:
        return new zzai(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzaj defaultInstance = new zzaj();
    zzb = defaultInstance;
    zzih.zzG(zzaj.class, defaultInstance);
  }

  private int zzd;

  private zzca zze;
  private int zzf;
  private long zzg;
  private zzhr zzh;

  private static final zzaj zzb;
}
