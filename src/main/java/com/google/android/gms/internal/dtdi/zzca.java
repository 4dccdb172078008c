/*
 * Message type whose package-visible int fields zzd, zze and zzf are written directly by its
 * builder zzbz. zza() obtains a zzbz by calling zzv() on the shared default and casting the
 * result. zze answers codes 1, 3, 4, 5 and 6; every other code, 2 included, reaches default and
 * returns null.
 */
package com.google.android.gms.internal.dtdi;

public final class zzca extends zzih implements zzjl {
  private static final zzca zzb;
  int zzd;
  int zze;
  int zzf;

  public static zzbz zza() {
    return (zzbz)zzca.zzb.zzv();
  }

  static zzca zzb() {
    return zzca.zzb;
  }

  @Override
  protected final Object zze(int methodToInvoke, Object arg0, Object arg1) {
    switch(methodToInvoke) {
        // initialization state
        case 1: {
            return Byte.valueOf(((byte)1));
        }
        // new instance
        case 4: {
            return new zzca();
        }
        // default instance
        case 6: {
            return zzca.zzb;
        }
        // new builder
        case 5: {
            return new zzbz(null);
        }
        // message layout
        case 3: {
            // Layout strings interleaved with zzp.zza and zzg.zza, handed to zzD with the default.
            Object[] objects = new Object[]{"", "", zzp.zza, "", zzg.zza};
            return zzD(zzca.zzb, "", objects);
        }
        default: {
            return null;
        }
    }
  }

  static {
    // Created once at class load; zzb(), case 6 and the builders all start from this object.
    zzb = new zzca();
    zzih.zzG(zzca.class, zzca.zzb);
  }

  private zzca() {
    super();
  }
}
