/*
 * Message type holding an int and a zzca; the static block builds and registers its shared default
 * with zzih, and zze returns that default, new instances or zzas builders.
 */
package com.google.android.gms.internal.dtdi;

public final class zzat extends zzih implements zzjl {
  private zzat() {}

  private static final zzat zzb;

  static zzat zza() {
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
        Object[] info = {"", ""};
        String info2 = "";
        return zzD(zzb, info2, info);
      case 3:
        return new zzat();
      case 4:
        return new zzas(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzat defaultInstance = new zzat();
    zzb = defaultInstance;
    zzih.zzG(zzat.class, defaultInstance);
  }

  private int zzd;

  private zzca zze;
}
