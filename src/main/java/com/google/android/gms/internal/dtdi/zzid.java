package com.google.android.gms.internal.dtdi;

/**
 * Base of the generated lite builders. The setters write into {@link #zza}; {@link #zzs} makes it
 * a fresh copy first when the current one was already handed out by {@link #zzo}.
 */
public abstract class zzid implements zzjl {
  /** The message being built. */
  protected zzih zza;

  private boolean built;

  protected zzid(zzih defaultInstance) {
    this.zza = defaultInstance == null ? null : (zzih) defaultInstance.zze(4, null, null);
  }

  /** Makes the message being built safe to change. */
  protected final void zzs() {
    if (built) {
      zzih copy = (zzih) zza.zze(4, null, null);
      zzih.copyFields(zza, copy);
      zza = copy;
      built = false;
    }
  }

  /** The message built so far; later setters leave it unchanged. */
  public final zzih zzo() {
    built = true;
    return zza;
  }
}
