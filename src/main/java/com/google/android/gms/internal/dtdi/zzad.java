/*
 * Message type holding an int, a zzca and a zzhr; a static block creates and registers its shared
 * default with zzih, and zze hands out that default, fresh instances or zzac builders on request.
 */
package com.google.android.gms.internal.dtdi;

public final class zzad extends zzih implements zzjl {
  private zzad() {}

  private zzca zze;

  private zzhr zzf;

  static zzad zza() {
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
        Object[] info = {"", "", ""};
        String info2 = "";
        return zzD(zzb, info2, info);
      case 3:
        return new zzad();
      case 4:
        return new zzac(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzad defaultInstance = new zzad();
    // Assigned before zzG runs, so zzb and zza() already hold this object while it is being
    // registered.
    zzb = defaultInstance;
    zzih.zzG(zzad.class, defaultInstance);
  }

  private int zzd;
  private static final zzad zzb;
}
