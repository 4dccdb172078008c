package com.google.android.gms.internal.dtdi;

import java.util.Arrays;

/** An immutable string of bytes, the value of the messages' bytes fields. */
public final class zzhf {
  /** The empty byte string. */
  public static final zzhf zzb = new zzhf(new byte[0]);

  private final byte[] bytes;

  private zzhf(byte[] bytes) {
    this.bytes = bytes;
  }

  /** A byte string holding a copy of {@code length} bytes of {@code data} from {@code offset}. */
  public static zzhf zzk(byte[] data, int offset, int length) {
    return new zzhf(Arrays.copyOfRange(data, offset, offset + length));
  }

  /** A copy of the bytes. */
  public byte[] zzl() {
    return bytes.clone();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof zzhf && Arrays.equals(bytes, ((zzhf) o).bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }
}
