/*
 * Reads a response body into memory in chunks and returns it as a byte array, or null when the
 * download is cancelled while reading.
 */
package com.akamai.amp.media.hls.httpdownloaders;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Downloads a binary body, such as a media segment or a key.
 */
public class ByteArrayHttpDownloader extends HttpDownloader<byte[]>
{
    private static final String TAG = "ByteArrayHttpDownloader";

    @Override
    public byte[] readInputStream(BufferedInputStream stream) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(STORE_BUFFER_SIZE);
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        int read;
        // mCancel is checked before each read, so a cancel stops the loop after the chunk in
        // progress.
        while (!mCancel && (read = stream.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        // A cancel seen during the read yields null instead of a partial body.
        return mCancel ? null : out.toByteArray();
    }

    @Override
    int getLengthInBytes(byte[] object)
    {
        return object.length;
    }

    @Override
    String getTag()
    {
        return TAG;
    }
}
