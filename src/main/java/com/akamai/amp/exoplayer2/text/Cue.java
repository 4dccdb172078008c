package com.akamai.amp.exoplayer2.text;

/**
 * A text cue; for a thumbnail track its text names the image.
 */
public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
