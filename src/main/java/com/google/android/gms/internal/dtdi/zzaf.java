/*
 * Message type holding an int, a zzca and a zzhr, whose shared default is built and registered
 * with zzih at class load.
 */
package com.google.android.gms.internal.dtdi;

public final class zzaf extends zzih implements zzjl {
  private zzaf() {}

  private static final zzaf zzb;

  static zzaf zza() {
    return zzb;
  }

  @Override
  protected final Object zze(int method, Object arg0, Object arg1) {
    // Request 3 passes the shared default and a three-entry info array to zzD, request 4 builds a
    // bare zzaf and request 5 a zzae builder.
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
        return new zzaf();
      case 4:
        return new zzae(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    zzaf defaultInstance = new zzaf();
    zzb = defaultInstance;
    zzih.zzG(zzaf.class, defaultInstance);
  }

  private zzca zze;

  private zzhr zzf;

  private int zzd;
}
