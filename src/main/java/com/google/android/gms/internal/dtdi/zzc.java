package com.google.android.gms.internal.dtdi;

/** The client build type enum of the analytics record: 1 debug, 2 release, as ClientInfo gives them. */
public final class zzc {
  private zzc() {}

  /** The enum number of a client build type, or 0 for one it does not know. */
  public static int zza(int buildType) {
    return buildType == 1 || buildType == 2 ? buildType : 0;
  }
}
