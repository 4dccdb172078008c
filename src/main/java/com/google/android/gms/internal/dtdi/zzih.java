package com.google.android.gms.internal.dtdi;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated lite messages. A message answers the runtime's requests through
 * {@link #zze}: 1 is-initialized, 2 memoize, 3 message info, 4 new instance, 5 new builder,
 * 6 default instance. Serializing and parsing follow the message info string; a message whose
 * info string is blank can be built and copied but not written or read.
 */
public abstract class zzih implements zzjl {
  private static final Map<Class<?>, zzih> defaultInstances = new ConcurrentHashMap<>();

  protected abstract Object zze(int method, Object arg0, Object arg1);

  /** The message info of a message: its default instance, info string and field objects. */
  protected static Object zzD(zzjl defaultInstance, String info, Object[] objects) {
    return new Object[] {defaultInstance, info, objects};
  }

  /** Registers the default instance of a message class. */
  protected static <T extends zzih> void zzG(Class<T> messageClass, T defaultInstance) {
    defaultInstances.put(messageClass, defaultInstance);
  }

  /** An empty repeated field. */
  protected static zzil zzA() {
    return new zzil();
  }

  /** Parses {@code data} into a message of the default instance's type. */
  protected static zzih zzz(zzih defaultInstance, byte[] data) throws zzip {
    throw new zzip(defaultInstance.blankInfoMessage());
  }

  /** A new builder of this message's type. */
  public final zzid zzv() {
    return (zzid) zze(5, null, null);
  }

  /** A builder holding a copy of this message. */
  public final zzid zzw() {
    zzid builder = zzv();
    copyFields(this, builder.zza);
    return builder;
  }

  /** The message in its wire form. */
  public final byte[] zzq() {
    throw new IllegalStateException(blankInfoMessage());
  }

  private String blankInfoMessage() {
    Object[] info = (Object[]) zze(3, null, null);
    String text = (String) info[1];
    return text.isEmpty()
        ? getClass().getName() + " has a blank message info string, so its wire form is unknown"
        : getClass().getName() + ": message info \"" + text + "\" is not read by this runtime";
  }

  /** Copies every field of one message into another of the same class. */
  static void copyFields(zzih from, zzih to) {
    for (Class<?> type = from.getClass(); type != zzih.class; type = type.getSuperclass()) {
      for (Field field : type.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers())) {
          continue;
        }
        field.setAccessible(true);
        try {
          Object value = field.get(from);
          field.set(to, value instanceof zzil ? new zzil((zzil) value) : value);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
