package com.google.android.gms.internal.dtdi;

/** The lite message base under the names the channel and session messages use. */
public abstract class MessageBase extends zzih implements MessageInterface {
  protected abstract Object dynamicMethod(int dynamicMethodName, Object p1, Object p2);

  @Override
  protected final Object zze(int method, Object arg0, Object arg1) {
    return dynamicMethod(method, arg0, arg1);
  }

  protected static Object newMessageInfo(MessageInterface defaultInstance, String info, Object[] objects) {
    return zzD(defaultInstance, info, objects);
  }

  protected static <T extends MessageBase> void registerDefaultInstance(Class<T> messageClass, T defaultInstance) {
    zzG(messageClass, defaultInstance);
  }

  protected static ProtoFieldList emptyProtoList() {
    return new ProtoFieldList();
  }

  /** A new builder of this message's type. */
  public final BuilderBase newBuilderForType() {
    return (BuilderBase) zzv();
  }
}
