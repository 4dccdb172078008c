/*
 * Message type holding an int and a zzca; the static block builds and registers its shared default
 * with zzih, and zze returns that default, new instances or zzaq builders.
 */
package com.google.android.gms.internal.dtdi;

public final class zzar extends zzih implements zzjl {
  private zzar() {}

  private static final zzar zzb;

  static zzar zza() {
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
        return new zzar();
      case 4:
        return new zzaq(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzar defaultInstance = new zzar();
    zzb = defaultInstance;
    zzih.zzG(zzar.class, defaultInstance);
  }

  private int zzd;

  private zzca zze;
}
