package com.lannolor.azteca.analytics.core;

/** Android library module's R */
@SuppressWarnings("all")
public final class R {
  private R() {}
}
