/*
 * Message type holding a nested zzca, an int, a zzhr and a String, answering zzih's numbered
 * requests in zze. Code 4 builds an empty zzcd, 5 a zzcc builder, 6 and zza() the shared default,
 * and 3 passes zzr.zza among the layout strings to zzD.
 */
package com.google.android.gms.internal.dtdi;

public final class zzcd extends zzih implements zzjl {
  private static final zzcd zzb;
  private int zzd;
  private zzca zze;
  private int zzf;
  private zzhr zzh;
  private String zzg;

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
            "",
            zzr.zza,
            "",
            ""
          };
          return zzD(zzb, "", objects);
        }
      // new instance
      case 4: {
          return new zzcd();
        }
      // new builder
      case 5: {
          return new zzcc(null);
        }
      // default instance
      case 6: {
          return zzb;
        }
    }
    return null;
  }

  static zzcd zza() {
    return zzb;
  }

  static {
    zzb = new zzcd();
    zzih.zzG(zzcd.class, zzb);
  }
  private zzcd() {
    // zzg starts as the empty string, so the default and each new instance begin with a non-null
    // zzg.
    this.zzg = "";
  }
}
