package com.google.android.gms.internal.dtdi;

/**
 * The enum verifier of the channel messages' enum fields. Their values are named only in the
 * message info, which is blank in the code, so it knows no value.
 */
public enum ValueVerifier implements zzik {
  INSTANCE;

  @Override
  public boolean zza(int number) {
    return false;
  }
}
