package com.google.android.gms.internal.dtdi;

/** A lite message or its builder. */
public interface zzjl {}
