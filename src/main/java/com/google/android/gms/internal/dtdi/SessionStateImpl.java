/*
 * Builder that starts from the default ChannelState; the parent passed in is not kept.
 */
package com.google.android.gms.internal.dtdi;

/** Builder for {@link ChannelState}. */
public final class SessionStateImpl extends BuilderBase implements MessageInterface {
  SessionStateImpl(BuilderParent parent) {
    super(ChannelState.getDefaultInstance());
  }
}
