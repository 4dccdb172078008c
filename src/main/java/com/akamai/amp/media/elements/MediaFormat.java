package com.akamai.amp.media.elements;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Format of one elementary stream found by the extractor, turned into the framework's
 * MediaFormat for the decoder.
 */
public class MediaFormat {

    public static final int NO_VALUE = -1;

    public final String trackId;
    public final String mimeType;
    public final int bitrate;
    public final int maxInputSize;
    public final long durationUs;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    public final String language;
    public final List<byte[]> initializationData;

    private MediaFormat(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs,
                        int width, int height, int channelCount, int sampleRate, String language,
                        List<byte[]> initializationData) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
        this.initializationData = initializationData;
    }

    public static MediaFormat createVideoFormat(String trackId, String mimeType, int bitrate, int maxInputSize,
                                                long durationUs, int width, int height,
                                                List<byte[]> initializationData) {
        return new MediaFormat(trackId, mimeType, bitrate, maxInputSize, durationUs, width, height,
                NO_VALUE, NO_VALUE, null, initializationData);
    }

    public static MediaFormat createAudioFormat(String trackId, String mimeType, int bitrate, int maxInputSize,
                                                long durationUs, int channelCount, int sampleRate,
                                                List<byte[]> initializationData, String language) {
        return new MediaFormat(trackId, mimeType, bitrate, maxInputSize, durationUs, NO_VALUE, NO_VALUE,
                channelCount, sampleRate, language, initializationData);
    }

    public android.media.MediaFormat getFrameworkMediaFormatV16() {
        android.media.MediaFormat format = new android.media.MediaFormat();
        format.setString(android.media.MediaFormat.KEY_MIME, mimeType);
        if (language != null && language.length() > 0) {
            format.setString(android.media.MediaFormat.KEY_LANGUAGE, language);
        }
        setIntegerIfSet(format, android.media.MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
        setIntegerIfSet(format, android.media.MediaFormat.KEY_WIDTH, width);
        setIntegerIfSet(format, android.media.MediaFormat.KEY_HEIGHT, height);
        setIntegerIfSet(format, android.media.MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        setIntegerIfSet(format, android.media.MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        if (durationUs != NO_VALUE) {
            format.setLong(android.media.MediaFormat.KEY_DURATION, durationUs);
        }
        if (initializationData != null) {
            for (int i = 0; i < initializationData.size(); i++) {
                format.setByteBuffer("csd-" + i, ByteBuffer.wrap(initializationData.get(i)));
            }
        }
        return format;
    }

    private static void setIntegerIfSet(android.media.MediaFormat format, String key, int value) {
        if (value != NO_VALUE) {
            format.setInteger(key, value);
        }
    }
}
