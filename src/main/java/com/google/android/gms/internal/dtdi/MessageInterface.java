package com.google.android.gms.internal.dtdi;

/** A channel or session message or its builder. */
public interface MessageInterface extends zzjl {}
