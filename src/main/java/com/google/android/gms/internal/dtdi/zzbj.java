/*
 * Message type with five int fields, zzd through zzh, whose zze method answers zzih's numbered
 * requests. Code 4 builds an empty zzbj, 5 a zzbi builder, 6 the shared default, and 3 hands zzD a
 * layout array.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbj extends zzih implements zzjl {
  private static final zzbj zzb;
  private int zzd;
  private int zze;
  private int zzf;
  private int zzg;
  private int zzh;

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
          // Strings alternate with zzo.zza twice, then zzn.zza twice.
          Object[] objects = new Object[] {
            "",
            "",
            zzo.zza,
            "",
            zzo.zza,
            "",
            zzn.zza,
            "",
            zzn.zza
          };
          return zzD(zzb, "", objects);
        }
      // new instance
      case 4: {
          return new zzbj();
        }
      // new builder
      case 5: {
          return new zzbi(null);
        }
      // default instance
      case 6: {
          return zzb;
        }
    }
    return null;
  }

  static zzbj zza() {
    return zzb;
  }

  static {
    // Made once at class load; zza() and case 6 return this one object.
    zzb = new zzbj();
    zzih.zzG(zzbj.class, zzb);
  }
  private zzbj() {
  }
}
