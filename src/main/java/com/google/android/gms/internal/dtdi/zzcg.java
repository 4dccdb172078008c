/*
 * Message type with an int zzd, three more ints (zze_2, zzf_2, zzg) and a nested zzca in zzh,
 * answering zzih's numbered requests in zze. Code 4 builds an empty zzcg, 5 a zzcf builder, and 6
 * and zza() the shared default.
 */
package com.google.android.gms.internal.dtdi;

public final class zzcg extends zzih implements zzjl {
  private static final zzcg zzb;
  private int zzd;
  private int zze_2;
  private int zzf_2;
  private int zzg;
  private zzca zzh;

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
          // Layout strings alternate with zza.zza, zze.zza and zzf.zza, then end with a string.
          Object[] objects = new Object[] {
            "",
            "",
            zza.zza,
            "",
            zze.zza,
            "",
            zzf.zza,
            ""
          };
          return zzD(zzb, "", objects);
        }
      // new instance
      case 4: {
          return new zzcg();
        }
      // new builder
      case 5: {
          return new zzcf(null);
        }
      // default instance
      case 6: {
          return zzb;
        }
    }
    return null;
  }

  static zzcg zza() {
    return zzb;
  }

  static {
    // Made once at class load; zza() and case 6 always return this one object.
    zzb = new zzcg();
    zzih.zzG(zzcg.class, zzb);
  }
  private zzcg() {
  }
}
