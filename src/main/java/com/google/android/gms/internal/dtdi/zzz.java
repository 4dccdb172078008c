package com.google.android.gms.internal.dtdi;

/** A message of the analytics record whose fields the code never sets or reads. */
public final class zzz extends zzih implements zzjl {
  private static final zzz zzb;

  private zzz() {}

  static zzz zza() {
    return zzb;
  }

  @Override
  protected final Object zze(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return zzD(zzb, "", new Object[0]);
      case 3:
        return new zzz();
      case 4:
        return new Builder();
      case 5:
        return zzb;
    }
    return null;
  }

  /** Builder for {@link zzz}. */
  static final class Builder extends zzid {
    Builder() {
      super(zzb);
    }
  }

  static {
    zzz defaultInstance = new zzz();
    zzb = defaultInstance;
    zzih.zzG(zzz.class, defaultInstance);
  }
}
