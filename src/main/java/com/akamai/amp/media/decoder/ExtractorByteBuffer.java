package com.akamai.amp.media.decoder;

/**
 * One MPEG-TS packet (without its sync byte) read big-endian from the public position.
 */
public class ExtractorByteBuffer {

    public int position;

    private final byte[] mData;
    private int mLength;

    public ExtractorByteBuffer(int capacity) {
        mData = new byte[capacity];
    }

    public void clear() {
        position = 0;
        mLength = 0;
    }

    public void put(byte[] src, int offset, int length) {
        System.arraycopy(src, offset, mData, mLength, length);
        mLength += length;
    }

    public int readUnsignedByte() {
        return mData[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public byte[] getData() {
        return mData;
    }

    public int length() {
        return mLength;
    }
}
