package com.akamai.amp.exoplayer2.metadata;

/**
 * Receives the timed metadata (ID3, EMSG) of the stream.
 */
public interface MetadataOutput extends com.google.android.exoplayer2.metadata.MetadataOutput {
}
