package com.google.android.gms.internal.dtdi;

/** Parameter type of the channel and session builders' constructors, which are called with null. */
final class BuilderParent {
  private BuilderParent() {}
}
