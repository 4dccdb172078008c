package com.google.android.gms.internal.dtdi;

/** The extras of a channel state; the code never sets or reads its fields. */
public final class ChannelBase extends zzih implements zzjl {
  private static final ChannelBase zzb;

  private ChannelBase() {}

  static ChannelBase zza() {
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
        return new ChannelBase();
      case 4:
        return new Builder();
      case 5:
        return zzb;
    }
    return null;
  }

  /** Builder for {@link ChannelBase}. */
  static final class Builder extends zzid {
    Builder() {
      super(zzb);
    }
  }

  static {
    ChannelBase defaultInstance = new ChannelBase();
    zzb = defaultInstance;
    zzih.zzG(ChannelBase.class, defaultInstance);
  }
}
