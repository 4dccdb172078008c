/*
 * Message type holding an int and a zzca; its shared default is built and registered with zzih in
 * the static block, and zze returns it, new instances or zzal builders.
 */
package com.google.android.gms.internal.dtdi;

public final class zzam extends zzih implements zzjl {
  private zzam() {}

  private static final zzam zzb;

  static zzam zza() {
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
        return new zzam();
      case 4:
        return new zzal(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzam defaultInstance = new zzam();
    zzb = defaultInstance;
    zzih.zzG(zzam.class, defaultInstance);
  }

  private int zzd;

  private zzca zze;
}
