/*
 * Message type holding an int zzd and a nested zzca in zze, answering zzih's numbered requests in
 * zze. Code 4 builds an empty zzbv, 5 a zzbu builder, 6 the shared default, and 3 gives zzD only
 * the layout strings.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbv extends zzih implements zzjl {
  private static final zzbv zzb;
  private int zzd;
  private zzca zze;

  @Override
  protected final Object zze(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke) {
      // initialization state
      case 1:
        return (byte) 1;
      case 2:
        return null;
      // message layout
      case 3: {
          Object[] objects = new Object[] {
            "",
            ""
          };
          return zzD(zzb, "", objects);
        }
      // new instance
      case 4: {
          return new zzbv();
        }
      // new builder
      case 5: {
          return new zzbu(null);
        }
      // default instance
      case 6: {
          return zzb;
        }
    }
    return null;
  }

  static zzbv zza() {
    return zzb;
  }

  static {
    // Built once during class initialization; zza() and case 6 both return this same object.
    zzb = new zzbv();
    zzih.zzG(zzbv.class, zzb);
  }
  private zzbv() {
  }
}
