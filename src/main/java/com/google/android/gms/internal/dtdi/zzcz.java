package com.google.android.gms.internal.dtdi;

/** Parameter type of the builders' package constructors, which are called with null. */
final class zzcz {
  private zzcz() {}
}
