/*
 * Builder seeded with SessionInfo's default instance; the parent is ignored.
 */
package com.google.android.gms.internal.dtdi;

public final class SessionInfoBuilder extends BuilderBase implements MessageInterface {
  SessionInfoBuilder(BuilderParent parent) {
    super(SessionInfo.getDefaultInstance());

  }
}
