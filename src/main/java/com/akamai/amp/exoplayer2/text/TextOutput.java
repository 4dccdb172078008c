package com.akamai.amp.exoplayer2.text;

/**
 * Receives the caption cues of the stream.
 */
public interface TextOutput extends com.google.android.exoplayer2.text.TextOutput {
}
