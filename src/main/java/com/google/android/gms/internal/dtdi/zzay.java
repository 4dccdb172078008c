/*
 * Message type with strings, zzhf values, ints, a boolean, a long and nested message fields; zzax
 * writes its package-visible fields directly and records each in zzd, and the shared default
 * registered at class load also anchors parsing.
 */
package com.google.android.gms.internal.dtdi;

public final class zzay extends zzih implements zzjl {
  private zzay() {}

  /**
   * Hands the shared default and the bytes to zzih.zzz and casts the result; zzip is declared for
   * failures raised there.
   */
  public static zzay zzb(final byte[] data) throws zzip {
    return (zzay) zzih.zzz(zzb_3, data);
  }

  static zzay zza() {
    return zzb_3;
  }

  @Override
  protected final Object zze(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] info = {
          "", "", "", "", zzb.zza, "", "", "", "", "", "", "", "", "", "", "", "", "", "", zzu.zza, "", "", ""
        };
        String info2 = "";
        return zzD(zzb_3, info2, info);
      case 3:
        return new zzay();
      case 4:
        return new zzax(null);
      case 5:
        return zzb_3;
    }
    return null;
  }

  static {
    zzay defaultInstance = new zzay();
    zzb_3 = defaultInstance;
    zzih.zzG(zzay.class, defaultInstance);
  }

  /**
   * Presence mask written by zzax: each setter ORs in one bit, e.g. 0x1 for zze and 0x1000 for
   * zzq.
   */
  int zzd;

  int zzg;

  int zzh;

  boolean zzl;

  private zzgo zzm;

  private long zzn;

  zzw zzo;

  zzcu zzp;

  int zzq;

  private zzaw zzr;

  private zzak zzs;

  private zzce zzt;

  private zzcs zzu_2;

  private zzby zzv;

  private zzcy zzw;

  private zzaa zzx;

  /**
   * Strings start empty and the zzhf fields start at zzhf.zzb, so unset fields read as those
   * values rather than null.
   */
  String zze = "";

  String zzf = "";

  zzhf zzi = zzhf.zzb;

  zzhf zzj = zzhf.zzb;

  zzhf zzk = zzhf.zzb;

  private static final zzay zzb_3;
}
