package com.google.android.gms.internal.dtdi;

import java.util.ArrayList;

/** A repeated field of a lite message. */
public final class zzil extends ArrayList<Object> {
  zzil() {}

  zzil(zzil other) {
    super(other);
  }
}
