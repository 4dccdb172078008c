/*
 * A parcelable record of a variant's bitrate, picture size and codec strings that can be passed
 * between Android components. It is rebuilt from a Parcel by reading the fields back in the order
 * writeToParcel wrote them.
 */
package com.akamai.amp.media.hls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One variant of a master playlist as handed to the player.
 */
public class VariantItem implements Parcelable {

    private final int mBitrate;
    private final int mWidth;
    private final int mHeight;
    private final String mVideoCodec;
    private final String mVideoProfile;
    private final String mAudioCodec;

    public VariantItem(int bitrate, int width, int height, String videoCodec, String videoProfile, String audioCodec) {
        mBitrate = bitrate;
        mWidth = width;
        mHeight = height;
        mVideoCodec = videoCodec;
        mVideoProfile = videoProfile;
        mAudioCodec = audioCodec;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getVideoProfile() {
        return mVideoProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, three ints followed by the video codec, video profile and audio codec,
        // must match the reads in CREATOR and the constructor's parameter order.
        dest.writeInt(mBitrate);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mVideoCodec);
        dest.writeString(mVideoProfile);
        dest.writeString(mAudioCodec);
    }

    public static final Creator<VariantItem> CREATOR = new Creator<VariantItem>() {
        @Override
        public VariantItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the order the fields
            // were written.
            return new VariantItem(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public VariantItem[] newArray(int size) {
            return new VariantItem[size];
        }
    };
}
