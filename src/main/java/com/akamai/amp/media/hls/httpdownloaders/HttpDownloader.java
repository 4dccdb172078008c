/*
 * Downloads one HTTP resource per loadFile call and turns the response body into a T through the
 * subclass's readInputStream. A call runs checkInputs first, which strips quotes, parses the URL
 * and, for hosts Utils flags, swaps the host and keeps the name for a Host header. Then read runs
 * preProcess, which opens the connection, sets headers and cookies and gets the status; error
 * statuses abort. After the body is read, postRead records bandwidth, optionally replaces the
 * cookies and stores the processed URL. Connection, stream, status, cookies and bandwidth live in
 * instance fields that each call overwrites. Failures return null or false and leave their cause
 * in the static latestException; resolveMimeType follows redirects by hand instead.
 */
package com.akamai.amp.media.hls.httpdownloaders;

import android.util.Log;

import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class HttpDownloader<T>
{
    private static final String TAG = "HttpDownloader";
    protected static final int STORE_BUFFER_SIZE = 2 * 1024 * 1024;
    protected static final int READ_BUFFER_SIZE = 4 * 1024;

    HttpURLConnection mConnection = null;
    BufferedInputStream mInputStream = null;
    private long mExpiration = 0;
    private int mBandwidth = 0;
    private int mLastHttpResponseCode = 0;
    protected boolean mCancel = false;
    private Hashtable<String, String> mCookies = null;
    private String mReferer = "";
    private String mProcessedURL = null;
    private boolean mOutOfMemoryRaised = false;
    /**
     * Static, so it is shared by every downloader instance and thread; each entry point resets it
     * to null and failures store their cause here for fetchLatestExceptionAndNullify.
     */
    public static Exception latestException;

    /**
     * Returns null on invalid input, an HTTP error status or any caught failure; a non-null
     * byteRange is sent as the Range header, and readCookies makes a successful load replace the
     * stored cookies with the response's own.
     */
    public T loadFile(String path, String byteRange, boolean readCookies)
    {
        T result = null;

        latestException = null;
        Inputs inputs = checkInputs(path);
        if (inputs == null)
        {
            return null;
        }
        // The start time is taken before the connection opens, so the measured duration and
        // bandwidth include connect and header time.
        result = read(inputs, byteRange, readCookies, System.currentTimeMillis());
        return result;
    }

    private Inputs checkInputs(String path)
    {

        latestException = null;
        if (path == null || path.length() == 0)
        {
            Log.e(getTag(),"URL to download is null or empty");
            return null;
        }

        // Logs only the last path segment, e.g. "seg12.ts" for ".../hls/seg12.ts".
        Log.d(getTag(), "Downloading file: " + path.substring(path.lastIndexOf('/') + 1));

        String url = cleanPath(path);
        URL hostname = null;
        String host = null;
        try
        {
            hostname = new URL(url);
            // When Utils flags the host, the URL is rewritten through Utils.setIPasHost and the
            // original host name is kept so preProcess can send it as the Host header.
            if (Utils.isNonStandardHost(hostname.getHost()))
            {
                host = hostname.getHost();
                hostname = Utils.setIPasHost(hostname);
            }
        }
        catch (Exception e)
        {
            Log.e(getTag(),url+" "+e.getMessage());
            latestException = e;
            return null;
        }
        return new Inputs(url, hostname, host);
    }

    private T read(Inputs inputs, String byteRange, boolean readCookies, long start)
    {
        T result = null;
        try
        {
            latestException = null;
            boolean proceed = preProcess(inputs, byteRange);
            if (!proceed) return null;
            // At this point preProcess has opened mConnection and received a status below 400.
            mInputStream = new BufferedInputStream(mConnection.getInputStream(), READ_BUFFER_SIZE);
            result = readInputStream(mInputStream);
            if (mInputStream != null)
            {
                mInputStream.close();
            }
            // A null result from the subclass skips postRead, so bandwidth, cookies and processed
            // URL keep their previous values.
            if (result == null) return null;

            long end = System.currentTimeMillis();
            long tookMillis = end - start;

            postRead(inputs.getPath(), readCookies, tookMillis, result);
            return result;
        }
        catch (UnknownHostException e)
        {
            latestException = e;
            URL url = mConnection.getURL();
            if (Utils.isNonStandardHost(url.getHost()))
            {
                // Retries the whole download through loadFile with the connection's URL, but only
                // when Utils flags its host; otherwise control passes through the finally block to
                // return null. The retry runs checkInputs again.
                return loadFile(url.toString(), byteRange, readCookies);
            }
        }
        catch (IOException e)
        {
            latestException = e;
            try
            {
                // getResponseCode can throw here as well; then both exceptions are logged and
                // latestException holds the second one.
                mLastHttpResponseCode = mConnection.getResponseCode();
            }
            catch (Exception ex)
            {
                latestException = ex;
                reportException(latestException, inputs.getPath());
            }
            reportException(e, inputs.getPath());
        }
        catch (OutOfMemoryError e)
        {
            latestException = new RuntimeException(e);
            // Nothing in this class clears this flag, so isOutOfMemoryRaised keeps returning true
            // for this instance after one such failure.
            mOutOfMemoryRaised = true;
            reportException(e, inputs.getPath());
        }
        catch (Exception e)
        {
            latestException = e;
            reportException(e, inputs.getPath());
        }
        finally
        {
            // Every path, including cancelled downloads and HTTP error aborts, closes the stream
            // and disconnects here.
            if (mInputStream != null)
            {
                try
                {
                    mInputStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
            if (mConnection != null)
            {
                mConnection.disconnect();
            }
        }

        return null;
    }

    private void reportException(Throwable e, String path) {
        Log.e(getTag(), e.getClass().getCanonicalName() + ": " + e);
        Log.e(getTag(), "Url: " + path);
        e.printStackTrace();
    }

    private void postRead(String path, boolean readCookies, long tookMillis, T result) {
        reportBandwidth(path, tookMillis, result);
        if (readCookies) {
            readCookies(mConnection, false, true);
        }
        // Runs after the body is read, so the connection's response headers and URL are already
        // available.
        mProcessedURL = getProcessedUrl();
        Log.i(getTag(), "mProcessedURL: " + mProcessedURL);
    }

    private String getProcessedUrl() {
        // Uses the status stored by preProcess: a 3xx with a non-blank Location yields that
        // Location, any other case yields the connection's own URL.
        if (isRedirect(mLastHttpResponseCode)) {
            String location = mConnection.getHeaderField("Location");
            if (hasContent(location)) {
                return location;
            }
        }

        return mConnection.getURL().toString();
    }

    private boolean hasContent(String string) {
        return (string != null && string.trim().length() > 0);
    }

    private void reportBandwidth(String path, long tookMillis, T result) {
        if (result != null) {
            // The size comes from the subclass; a zero-length result leaves mBandwidth at its
            // previous value.
            int bytes = getLengthInBytes(result);
            if (bytes > 0) {
                mBandwidth = calculateBandwidth(bytes, tookMillis);
                Log.d(getTag(), "Downlad complete. File: " + path.substring(path.lastIndexOf('/') + 1)
                        + ". Size: " + prettyPrintFileSize(bytes) + ", Bandwidth: " + mBandwidth + "KB/s");
            }
        }
    }

    private String prettyPrintFileSize(int bytes) {
        // Integer division: 1536 bytes prints "1KB", while exactly 1024 prints "1024bytes".
        if (bytes > 1024) {
            return (bytes / 1024) + "KB";
        } else {
            return bytes + "bytes";
        }
    }

    abstract int getLengthInBytes(T object);

    /**
     * Returns bits per millisecond: 50,000 bytes in 200 ms gives 400,000 / 200 = 2000. A zero or
     * negative duration counts as 1 ms to avoid division by zero.
     */
    private int calculateBandwidth(int bytes, long millisecsToLoad) {
        if (millisecsToLoad <= 0) {
            millisecsToLoad = 1;
        }

        return (int) (bytes * 8 / millisecsToLoad);
    }

    /**
     * Open connection, write cookies and return if error response
     *
     * @param inputs
     * @param byteRange
     * @throws IOException
     */
    private boolean preProcess(Inputs inputs, String byteRange) throws IOException
    {
        // Reset first so a failure in openConnection or getResponseCode leaves 0 rather than the
        // previous download's status.
        mLastHttpResponseCode = 0;
        mConnection = (HttpURLConnection) inputs.getUrl().openConnection();
        Log.d(getTag(), Utils.getDefaultUserAgent());
        if (inputs.getHostHeader() != null)
        {
            mConnection.setRequestProperty("Host", inputs.getHostHeader());
        }

        // A null user agent from the pre-settings falls back to the Utils default.
        String userAgent =  AMPPreSettings.getPreSettingsInstance().getUserAgent();
        if (userAgent == null){
            userAgent = Utils.getDefaultUserAgent();
        }

        mConnection.setRequestProperty("User-Agent", userAgent);

        /* Set Referer header */
        if (mReferer.length() > 0)
        {
            mConnection.setRequestProperty("Referer", mReferer);
        }

        /* Add byte range header */
        if (byteRange != null)
        {
            mConnection.addRequestProperty("Range", byteRange);
        }

        /* Write caller's cookies */
        if (mCookies != null)
        {
            writeCookies(mConnection, mCookies);
        }

        // All request headers must be set before this point; getExpiration and getResponseCode
        // send the request, after which request properties can no longer change.
        mExpiration = mConnection.getExpiration();
        mLastHttpResponseCode = mConnection.getResponseCode();

        // Any status from 400 to 599 aborts; the code stays in mLastHttpResponseCode for
        // getLastHttpResponseCode, and read's finally block still disconnects.
        if (isError(mLastHttpResponseCode))
        {
            int last = inputs.getPath().lastIndexOf('/');
            String filename = inputs.getPath().substring(last + 1);
            Log.e(getTag(),"Aborting download [HTTP response code " + mLastHttpResponseCode + "] for " + filename);

            return false;
        }
        return true;
    }

    private boolean isError(int httpCode)
    {
        return (httpCode >= HttpURLConnection.HTTP_BAD_REQUEST && httpCode < 600);
    }

    private boolean isRedirect(int httpCode) {
        return (httpCode >= HttpURLConnection.HTTP_MULT_CHOICE && httpCode < HttpURLConnection.HTTP_BAD_REQUEST);
    }

    private String cleanPath(String path)
    {
        StringBuilder url = new StringBuilder(path);
        /* If the url is starting with quotation, remove quotations */
        if (url.charAt(0) == '\"')
        {
            url.deleteCharAt(0);
        }
        if (url.charAt(url.length() - 1) == '\"')
        {
            url.deleteCharAt(url.length() - 1);
        }

        String path_;
        path_ = url.toString();
        return path_;
    }

    /**
     * Method should be implemented by all concrete download classes
     *
     * @param stream - HttpURLConnection stream
     * @return Object of type T with init load
     */
    public abstract T readInputStream(BufferedInputStream stream) throws IOException;

    /**
     * @return the mCookies
     */
    public Hashtable<String, String> getCookies()
    {
        // An empty table is reported as null, the same as no cookies.
        if (mCookies != null && !mCookies.isEmpty())
        {
            return mCookies;
        }
        return null;
    }

    /**
     * @param cookies the mCookies to set
     */
    public void setCookies(Hashtable<String, String> cookies)
    {
        mCookies = cookies;
    }

    /**
     * Write cookies to connection
     *
     * @param conn
     */
    public void writeCookies(HttpURLConnection conn, Hashtable<String, String> cookies)
    {
        // Builds one header value "k1=v1; k2=v2"; pair order follows the Hashtable enumeration,
        // which is unspecified.
        Enumeration<String> keys = cookies.keys();
        String val = "";
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            val = val + key + "=" + cookies.get(key);
            if (keys.hasMoreElements())
            {
                val += "; ";
            }
        }
        conn.setRequestProperty("Cookie", val);
    }

    /**
     * Read cookies from connection
     *
     * @param conn
     */
    public void readCookies(HttpURLConnection conn, boolean debug, boolean clear)
    {
        if (null == mCookies)
        {
            mCookies = new Hashtable<String, String>();
        }

        if (clear)
        {
            mCookies.clear();
        }

        // Header keys are scanned from index 1 until the first null key, which marks the end of
        // the headers.
        for (int j = 1; ; j++)
        {
            String cookieSearchKey;
            String key = conn.getHeaderFieldKey(j);

            if (key == null)
            {
                break;
            }

            if (key.equals("Set-Cookie"))
            {
                String val = conn.getHeaderField(j);
                int ix = val.indexOf(";");

                // Only Set-Cookie values with a ';' after position 0 are kept, cut before it;
                // "id=42; Path=/" gives name id and value 42, while a bare "id=42" is skipped.
                if ((val != null) && (ix > 0))
                {
                    val = val.substring(0, ix);
                }
                else
                {
                    continue;
                }

                ix = val.indexOf("=");

                if (ix != -1)
                {
                    cookieSearchKey = val.substring(0, ix);
                    // The first occurrence wins: a later Set-Cookie with a name already present is
                    // ignored, including names kept from earlier responses when clear is false.
                    if (!mCookies.containsKey(cookieSearchKey))
                    {
                        mCookies.put(val.substring(0, ix), val.substring(ix + 1));
                    }
                    else
                    {
                        continue;
                    }
                }
                else
                {
                    continue;
                }
                if (debug)
                {
                    System.out.println("Reading Key: " + val.substring(0, ix));
                    System.out.println("        Val: " + val.substring(ix + 1));
                }
            }
        }
    }

    public boolean getDownloadCanceled()
    {
        return mCancel;
    }

    abstract String getTag();

    public void cancelDownload()
    {

        Log.d(getTag(),"Cancel download requested");
        // Only sets the flag reported by getDownloadCanceled; it stays set until
        // resetCancelDownload.
        mCancel = true;
    }

    public void resetCancelDownload()
    {
        mCancel = false;
    }

    public int getLastHttpResponseCode()
    {
        return mLastHttpResponseCode;
    }

    /**
     * Get last file downlad bandwidth
     *
     * @return
     */
    public int getBandwidth()
    {
        return mBandwidth;
    }

    /**
     * Get last downloaded file expiration time
     *
     * @return
     */
    public long getExpiration()
    {
        return mExpiration;
    }

    /**
     * Set Referer header for requests
     *
     * @param referer
     */
    public void setReferer(String referer)
    {
        mReferer = referer;
    }

    /**
     * Return the URL that did not redirect. This value is not set until
     * after a call to loadFile returns
     *
     * @return URL string
     */
    public String getProcessedURL()
    {
        return mProcessedURL;
    }

    public boolean isOutOfMemoryRaised()
    {
        return mOutOfMemoryRaised;
    }

    public boolean resolveMimeType(MediaResource mediaResource)
    {
        latestException = null;

        try
        {
            // Each 3xx with a Location is stored via setRedirectedUrl before the next request to
            // getResourceUrl; five redirect responses in a row, a 3xx without Location, or an
            // invalid URL return false.
            int maxHops = 5;
            HttpURLConnection conn = null;
            while (maxHops-- > 0)
            {
                conn = createConnection(mediaResource.getResourceUrl());

                if (conn != null)
                {
                    conn.setInstanceFollowRedirects(false);

                    int resCode = conn.getResponseCode();
                    LogManager.log(TAG, "resolveMimeType conn.getResponseCode() = " + resCode);
                    // Dividing by 100 matches 300–399, the same range as isRedirect.
                    if ((resCode / 100) == 3)
                    {
                        String location = conn.getHeaderField("Location");
                        conn.disconnect();
                        if (location != null && location.length() > 0)
                        {
                            mediaResource.setRedirectedUrl(location);
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        // Any non-3xx status, errors included, is taken as final, and its
                        // Content-Type, possibly null, becomes the mime type.
                        String mimeType = conn.getContentType();
                        conn.disconnect();
                        mediaResource.setMimeType(mimeType);
                        LogManager.log(TAG, "resolveMimeType " + mimeType);
                        return true;
                    }
                }
                else
                {
                    return false;
                }
            }
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            latestException = e;
            if (mConnection != null)
            {
                // createConnection keeps its connection in mConnection, so this disconnects the
                // most recently opened one.
                mConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Same quote stripping and host rewriting as checkInputs and the same headers as preProcess,
     * minus cookies and Range; it opens the connection but sends no request.
     */
    private HttpURLConnection createConnection(String path) throws IOException
    {
        if (path == null || path.length() == 0)
        {
            Log.e("HttpDownloader", "URL to download is null or empty");
            return null;
        }

        Log.d("HttpDownloader", "Downloading file: " + path.substring(path.lastIndexOf('/') + 1));

        /* If the url is starting with quotation, remove quotations */
        StringBuilder url = new StringBuilder(path);
        if (url.charAt(0) == '\"')
        {
            url.deleteCharAt(0);
        }
        if (url.charAt(url.length() - 1) == '\"')
        {
            url.deleteCharAt(url.length() - 1);
        }

        path = url.toString();

        URL hostname = null;
        String host = null;
        try
        {
            hostname = new URL(path);
            if (Utils.isNonStandardHost(hostname.getHost()))
            {
                host = hostname.getHost();
                hostname = Utils.setIPasHost(hostname);
            }
        }
        catch (Exception e)
        {
            Log.e("HttpDownloader", path + " " + e.getMessage());
            latestException = e;
            return null;
        }

        mLastHttpResponseCode = 0;
        // Shares mConnection with loadFile, so this replaces any connection held from a previous
        // download.
        mConnection = (HttpURLConnection) hostname.openConnection();
        if (host != null) mConnection.setRequestProperty("Host", host);
        mConnection.setRequestProperty("User-Agent", AMPPreSettings.getPreSettingsInstance().getUserAgent());

        /* Set Referer header */
        if (mReferer.length() > 0)
        {
            mConnection.setRequestProperty("Referer", mReferer);
        }
        return mConnection;
    }

    /**
     * Clears the shared static field so a later caller does not receive the same exception again.
     */
    public static Exception fetchLatestExceptionAndNullify()
    {
        Exception ex = latestException;
        if (ex != null)
        {
            latestException = null;
            return ex;
        }
        else
        {
            return null;
        }
    }

    /**
     * A checked download target: the URL as given, the URL to connect to and the Host header to
     * send when the host was replaced by its address.
     */
    private static class Inputs
    {
        private final String mPath;
        private final URL mUrl;
        private final String mHostHeader;

        Inputs(String path, URL url, String hostHeader)
        {
            mPath = path;
            mUrl = url;
            mHostHeader = hostHeader;
        }

        String getPath()
        {
            return mPath;
        }

        URL getUrl()
        {
            return mUrl;
        }

        String getHostHeader()
        {
            return mHostHeader;
        }
    }
}
