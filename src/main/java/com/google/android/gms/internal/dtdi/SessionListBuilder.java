/*
 * Builder seeded with SessionList's default instance; the parent is ignored.
 */
package com.google.android.gms.internal.dtdi;

public final class SessionListBuilder extends BuilderBase implements MessageInterface {
  SessionListBuilder(BuilderParent parent) {
    super(SessionList.getDefaultInstance());

  }
}
