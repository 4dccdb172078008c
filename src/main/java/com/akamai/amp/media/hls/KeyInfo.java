package com.akamai.amp.media.hls;

/**
 * AES-128 key of the segments that follow an #EXT-X-KEY tag; a null IV means the media sequence
 * number is used.
 */
public class KeyInfo {

    private final byte[] mKeyData;
    private final byte[] mIV;

    public KeyInfo(byte[] keyData, byte[] iv) {
        mKeyData = keyData;
        mIV = iv;
    }

    public byte[] getKeyData() {
        return mKeyData;
    }

    public byte[] getIV() {
        return mIV;
    }
}
