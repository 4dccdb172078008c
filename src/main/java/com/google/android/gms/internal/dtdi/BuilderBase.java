package com.google.android.gms.internal.dtdi;

/** The lite builder base under the names the channel and session builders use. */
public abstract class BuilderBase extends zzid implements MessageInterface {
  /** The message being built; current after {@link #ensureMutable}. */
  protected MessageBase instance;

  protected BuilderBase(MessageBase defaultInstance) {
    super(defaultInstance);
    this.instance = (MessageBase) zza;
  }

  protected final void ensureMutable() {
    zzs();
    instance = (MessageBase) zza;
  }

  public final MessageBase build() {
    return (MessageBase) zzo();
  }
}
