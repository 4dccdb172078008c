package com.google.android.gms.internal.dtdi;

import java.io.IOException;

/** Bytes that could not be read as the message asked for. */
public class zzip extends IOException {
  public zzip(String message) {
    super(message);
  }
}
