/*
 * Message type holding a nested zzcd in zzf and a String in zze, answering zzih's numbered
 * requests in its zze method. Code 4 builds an empty zzce, 5 a zzcb builder, 6 and zza() the
 * shared default, and 3 gives zzD three layout strings.
 */
package com.google.android.gms.internal.dtdi;

public final class zzce extends zzih implements zzjl {
  private static final zzce zzb;
  private int zzd;
  private zzcd zzf;
  private String zze;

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
          return new zzce();
        }
      // new builder
      case 5: {
          return new zzcb(null);
        }
      // default instance
      case 6: {
          return zzb;
        }
    }
    return null;
  }

  static zzce zza() {
    return zzb;
  }

  static {
    zzb = new zzce();
    zzih.zzG(zzce.class, zzb);
  }
  private zzce() {
    // Sets the String field to empty, so every instance, the default included, starts with a
    // non-null value.
    this.zze = "";
  }
}
