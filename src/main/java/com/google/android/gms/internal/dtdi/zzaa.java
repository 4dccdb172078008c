/*
 * Message type holding an int and a zzz; its static block builds one shared default instance and
 * registers it with zzih, and zze answers zzih's numbered requests with that default, fresh
 * instances or zzx builders.
 */
package com.google.android.gms.internal.dtdi;

public final class zzaa extends zzih
    implements zzjl {
  private zzaa() {}

  private static final zzaa zzb;

  static zzaa zza() {
    return zzb;
  }

  @Override
  protected final Object zze(int method, Object arg0, Object arg1) {
    // Requests count from 1, so case k serves request k+1: request 6 returns the shared default, 5
    // a zzx builder, and numbers outside 1 to 6 return null.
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
        return new zzaa();
      case 4:
        return new zzx(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzaa defaultInstance = new zzaa();
    zzb = defaultInstance;
    zzih.zzG(zzaa.class, defaultInstance);
  }

  private int zzd;

  private zzz zze;
}
