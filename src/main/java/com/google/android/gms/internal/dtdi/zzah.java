/*
 * Message type holding three ints; its shared default is created and registered with zzih at class
 * load, and zze answers numbered requests with it, new instances or zzag builders.
 */
package com.google.android.gms.internal.dtdi;

public final class zzah extends zzih implements zzjl {
  private zzah() {}

  private static final zzah zzb;

  static zzah zza() {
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
        // zzl.zza travels to zzD as the fourth info entry, after the three strings.
        Object[] info = {"", "", "", zzl.zza};
        String info2 =  "";
        return zzD(zzb, info2, info);
      case 3:
        return new zzah();
      case 4:
        return new zzag(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzah defaultInstance = new zzah();
    zzb = defaultInstance;
    zzih.zzG(zzah.class, defaultInstance);
  }

  private int zzd;

  private int zze;

  private int zzf;
}
