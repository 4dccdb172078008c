package com.akamai.amp.media.decoder;

/**
 * Reads the picture size from an H.264 sequence parameter set (start code optional).
 */
public class NALSPSParser {

    private int mWidth;
    private int mHeight;

    private byte[] mData;
    private int mBitPosition;

    public void parse(byte[] sps, int length) {
        int offset = 0;
        while (offset + 2 < length && !(sps[offset] == 0 && sps[offset + 1] == 0 && sps[offset + 2] == 1)) {
            if (sps[offset] != 0) {
                break;
            }
            offset++;
        }
        if (offset + 2 < length && sps[offset] == 0 && sps[offset + 1] == 0 && sps[offset + 2] == 1) {
            offset += 3;
        } else {
            offset = 0;
        }
        mData = CodecSpecificUtil.unescape(sps, offset, length - offset);
        mBitPosition = 8; // nal_unit_header

        int profileIdc = readBits(8);
        readBits(16); // constraint flags, level_idc
        readUE(); // seq_parameter_set_id
        int chromaFormatIdc = 1;
        boolean separateColourPlane = false;
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244
                || profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 118
                || profileIdc == 128 || profileIdc == 138 || profileIdc == 139 || profileIdc == 134) {
            chromaFormatIdc = readUE();
            if (chromaFormatIdc == 3) {
                separateColourPlane = readBits(1) == 1;
            }
            readUE(); // bit_depth_luma_minus8
            readUE(); // bit_depth_chroma_minus8
            readBits(1); // qpprime_y_zero_transform_bypass_flag
            if (readBits(1) == 1) { // seq_scaling_matrix_present_flag
                int lists = chromaFormatIdc != 3 ? 8 : 12;
                for (int i = 0; i < lists; i++) {
                    if (readBits(1) == 1) {
                        skipScalingList(i < 6 ? 16 : 64);
                    }
                }
            }
        }
        readUE(); // log2_max_frame_num_minus4
        int picOrderCntType = readUE();
        if (picOrderCntType == 0) {
            readUE();
        } else if (picOrderCntType == 1) {
            readBits(1);
            readSE();
            readSE();
            int cycle = readUE();
            for (int i = 0; i < cycle; i++) {
                readSE();
            }
        }
        readUE(); // max_num_ref_frames
        readBits(1); // gaps_in_frame_num_value_allowed_flag
        int picWidthInMbs = readUE() + 1;
        int picHeightInMapUnits = readUE() + 1;
        boolean frameMbsOnly = readBits(1) == 1;
        if (!frameMbsOnly) {
            readBits(1); // mb_adaptive_frame_field_flag
        }
        readBits(1); // direct_8x8_inference_flag
        int width = picWidthInMbs * 16;
        int height = (2 - (frameMbsOnly ? 1 : 0)) * picHeightInMapUnits * 16;
        if (readBits(1) == 1) { // frame_cropping_flag
            int left = readUE();
            int right = readUE();
            int top = readUE();
            int bottom = readUE();
            int chromaArrayType = separateColourPlane ? 0 : chromaFormatIdc;
            int cropUnitX = 1;
            int cropUnitY = 2 - (frameMbsOnly ? 1 : 0);
            if (chromaArrayType != 0) {
                cropUnitX = chromaArrayType == 3 ? 1 : 2;
                cropUnitY *= chromaArrayType == 1 ? 2 : 1;
            }
            width -= (left + right) * cropUnitX;
            height -= (top + bottom) * cropUnitY;
        }
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    private void skipScalingList(int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int i = 0; i < size; i++) {
            if (nextScale != 0) {
                nextScale = (lastScale + readSE() + 256) % 256;
            }
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }

    private int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int byteIndex = mBitPosition >> 3;
            int bit = byteIndex < mData.length ? (mData[byteIndex] >> (7 - (mBitPosition & 7))) & 1 : 0;
            value = (value << 1) | bit;
            mBitPosition++;
        }
        return value;
    }

    private int readUE() {
        int leadingZeros = 0;
        while (readBits(1) == 0 && leadingZeros < 32) {
            leadingZeros++;
        }
        return (1 << leadingZeros) - 1 + (leadingZeros > 0 ? readBits(leadingZeros) : 0);
    }

    private int readSE() {
        int value = readUE();
        return (value & 1) == 1 ? (value + 1) / 2 : -(value / 2);
    }
}
