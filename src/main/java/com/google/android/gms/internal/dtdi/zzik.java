package com.google.android.gms.internal.dtdi;

/** Tells whether a number is a value of a lite enum. */
public interface zzik {
  boolean zza(int number);
}
