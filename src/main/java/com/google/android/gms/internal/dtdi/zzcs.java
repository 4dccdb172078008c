/*
 * Fieldless lite message whose single default instance is built and registered at class load and
 * returned by zza.
 */
package com.google.android.gms.internal.dtdi;

/** A message of the analytics record whose fields the code never sets or reads. */
public final class zzcs extends zzih implements zzjl {
  private static final zzcs zzb;

  private zzcs() {}

  static zzcs zza() {
    return zzb;
  }

  @Override
  protected final Object zze(int method, Object arg0, Object arg1) {
    // Dispatches on method minus one: zze(1, ...) gives byte 1, 3 message info from the default
    // instance, 4 a new instance, 5 a new zzch, 6 the default instance, others null.
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return zzD(zzb, "", new Object[0]);
      case 3:
        return new zzcs();
      case 4:
        return new zzch(null);
      case 5:
        return zzb;
    }
    return null;
  }

  static {
    // zzb is assigned before registration, so zza and case 6 return it once class initialization
    // finishes.
    zzcs defaultInstance = new zzcs();
    zzb = defaultInstance;
    zzih.zzG(zzcs.class, defaultInstance);
  }
}
