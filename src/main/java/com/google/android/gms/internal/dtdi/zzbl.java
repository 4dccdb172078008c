/*
 * Message type holding an int zzd, a long zze and a nested zzca zzf, answering zzih's numbered
 * requests in zze. Code 4 builds an empty zzbl, 5 a zzbk builder, 6 the shared default, and 3
 * gives zzD three layout strings.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbl extends zzih implements zzjl {
  private static final zzbl zzb;
  private int zzd;
  private long zze;
  private zzca zzf;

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
            "",
            ""
          };
          return zzD(zzb, "", objects);
        }
      // new instance
      case 4: {
          return new zzbl();
        }
      // new builder
      case 5: {
          return new zzbk(null);
        }
      // default instance
      case 6: {
          return zzb;
        }
    }
    return null;
  }

  static zzbl zza() {
    return zzb;
  }

  static {
    // Built once during class initialization; zza() and case 6 both return it.
    zzb = new zzbl();
    zzih.zzG(zzbl.class, zzb);
  }
  private zzbl() {
  }
}
