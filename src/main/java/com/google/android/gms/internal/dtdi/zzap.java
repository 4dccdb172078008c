/*
 * Message type with several ints, a zzca, two zzhr values and a zzil; its shared default is
 * registered with zzih at class load, and zze answers numbered requests with it, fresh instances
 * or zzao builders.
 */
package com.google.android.gms.internal.dtdi;

public final class zzap extends zzih implements zzjl {
  private zzap() {}

  private static final zzap zzb;

  static zzap zza() {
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
        // Fourteen info entries reach zzD, interleaving the strings with zzk.zza twice, then
        // zzj.zza and zzi.zza.
        Object[] info = {"", "", "", "", "", "", "", zzk.zza, "", zzk.zza, "", zzj.zza, "", zzi.zza};
        String info2 = "";
        return zzD(zzb, info2, info);
      case 3:
        return new zzap();
      case 4:
        return new zzao(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzap defaultInstance = new zzap();
    zzb = defaultInstance;
    zzih.zzG(zzap.class, defaultInstance);
  }

  private int zzd;

  private zzca zze;

  private int zzf;

  private int zzg;

  private zzhr zzh;

  private zzhr zzi_2;

  private int zzj_2;

  private int zzl;

  private int zzm;

  /**
   * Filled by a zzA() call whenever an instance is constructed, including the shared default and
   * each instance made for request 4.
   */
  private zzil zzk_2 = zzA();
}
