/*
 * Message type with two int fields, zzd and zze, whose zze method answers the base class zzih's
 * numbered requests. Code 4 builds an empty zzbb, 5 a zzba builder, 6 the shared default, and 3
 * passes zzg.zza with the layout strings to zzD.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbb extends zzih implements zzjl {
  private static final zzbb zzb;
  private int zzd;
  private int zze;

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
            zzg.zza
          };
          return zzD(zzb, "", objects);
        }
      // new instance
      case 4: {
          return new zzbb();
        }
      // new builder
      case 5: {
          return new zzba(null);
        }
      // default instance
      case 6: {
          return zzb;
        }
    }
    return null;
  }

  static zzbb zza() {
    return zzb;
  }

  static {
    // Created once at class load, so zza() and case 6 always hand back this same object.
    zzb = new zzbb();
    zzih.zzG(zzbb.class, zzb);
  }
  private zzbb() {
  }
}
