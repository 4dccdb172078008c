/*
 * Collects an HTTP response body chunk by chunk in memory and decodes it as UTF-8, and supplies
 * the HttpDownloader base with the UTF-8 byte length of a result and its log tag.
 */
package com.akamai.amp.media.hls.httpdownloaders;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Downloads a text body, such as a playlist, as a UTF-8 string.
 */
public class StringHttpDownloader extends HttpDownloader<String>
{
    private static final String TAG = "StringHttpDownloader";

    @Override
    public String readInputStream(BufferedInputStream stream) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_BUFFER_SIZE);
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        int read;
        // The cancel flag is tested before each read, so a cancel stops reading at the next chunk.
        while (!mCancel && (read = stream.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        // A cancelled read yields null rather than a partial text.
        return mCancel ? null : out.toString("UTF-8");
    }

    @Override
    int getLengthInBytes(String object)
    {
        return object.getBytes(Charset.forName("UTF-8")).length;
    }

    @Override
    String getTag()
    {
        return TAG;
    }
}
