/*
 * Message type holding an int zzd, a nested zzca zze and a long zzf, answering zzih's numbered
 * requests in zze. Code 4 builds an empty zzbp, 5 a zzbo builder, 6 the shared default, and 3
 * gives zzD three layout strings.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbp extends zzih implements zzjl {
  private static final zzbp zzb;
  private int zzd;
  private zzca zze;
  private long zzf;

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
          return new zzbp();
        }
      // new builder
      case 5: {
          return new zzbo(null);
        }
      // default instance
      case 6: {
          return zzb;
        }
    }
    return null;
  }

  static zzbp zza() {
    return zzb;
  }

  static {
    // Built once during class initialization; zza() and case 6 both return it.
    zzb = new zzbp();
    zzih.zzG(zzbp.class, zzb);
  }
  private zzbp() {
  }
}
