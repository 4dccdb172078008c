/*
 * Message type that groups one zzaf, zzad, zzaj and zzah plus an int; zze serves its shared
 * default, bare instances and zzab builders to zzih.
 */
package com.google.android.gms.internal.dtdi;

public final class zzak extends zzih implements zzjl {
  private zzak() {}

  static zzak zza() {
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
        Object[] info = {"", "", "", "", ""};
        String info2 = "";
        return zzD(zzb, info2, info);
      case 3:
        return new zzak();
      case 4:
        return new zzab(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    // Created and stored in zzb before zzG registers it, so zza() returns the same object zzih
    // receives.
    zzak defaultInstance = new zzak();
    zzb = defaultInstance;
    zzih.zzG(zzak.class, defaultInstance);
  }

  private int zzd;

  private zzaf zze;
  private zzad zzf;

  private zzaj zzg;

  private zzah zzh;

  private static final zzak zzb;
}
