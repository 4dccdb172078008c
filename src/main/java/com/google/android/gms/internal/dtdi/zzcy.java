package com.google.android.gms.internal.dtdi;

/** A message of the analytics record whose fields the code never sets or reads. */
public final class zzcy extends zzih implements zzjl {
  private static final zzcy zzb;

  private zzcy() {}

  static zzcy zza() {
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
        return new zzcy();
      case 4:
        return new Builder();
      case 5:
        return zzb;
    }
    return null;
  }

  /** Builder for {@link zzcy}. */
  static final class Builder extends zzid {
    Builder() {
      super(zzb);
    }
  }

  static {
    zzcy defaultInstance = new zzcy();
    zzb = defaultInstance;
    zzih.zzG(zzcy.class, defaultInstance);
  }
}
