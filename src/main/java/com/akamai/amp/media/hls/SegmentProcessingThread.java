/*
 * Runs a background worker that pulls media segment descriptors from a shared SegmentsDownloader,
 * downloads each one through a ByteArrayHttpDownloader, optionally AES-decrypts it, and hands the
 * bytes to the MemoryBufferProcessor for playback. The loop throttles itself when the buffer queue
 * is full, retries failed downloads, and can route requests through a local proxy URL or fall back
 * to the direct URL. It asks the SegmentsDownloader to switch sources after repeated 404 or empty
 * responses. Other threads control it through the volatile mStop flag and the downloader's cancel
 * flag, which run() checks after every blocking download.
 */
package com.akamai.amp.media.hls;

import android.os.Build;

import com.akamai.amp.media.hls.httpdownloaders.ByteArrayHttpDownloader;
import com.akamai.amp.utils.LogManager;

import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One instance serves one run; run() resets the byte counter and proxy state on entry, so the
 * counters describe only the current run.
 */
public class SegmentProcessingThread extends Thread 
{
    private static final String TAG = "Android SDK HW - SegmentProcessingThread";
    private SegmentsDownloader mSegmentsDownloader;
    /**
     * Volatile because stopThread() writes it from another thread while run() polls it between
     * every download and sleep.
     */
    private volatile boolean mStop;
    /**
     * Sums the raw (pre-decryption) sizes of segments that downloaded with data; written only by
     * run().
     */
    private long mNumberOfBytesDownloaded;
    /**
     * Shared with the anonymous cancel thread and with cancelCurrentDownload(), so its cancel flag
     * is the second channel, besides mStop, that interrupts a download in progress.
     */
    private ByteArrayHttpDownloader mHttpLoader;
    
    // NeSS fields
    private final int MAX_DOWNLOAD_RETRIES = 40;
    /**
     * The %s receives the UTF-8 URL-encoded original segment URL, so the whole address travels as
     * one query parameter to the local endpoint.
     */
    private String NETSESSION_URL_FORMAT = "http://127.0.0.1:9421/api?function=serveFile&url=%s";
    /**
     * Once set false by a failed proxy download in mode 1, it stays false for the rest of the run,
     * so later segments go direct.
     */
    private boolean mNetsessionInterfaceWorking = true;
    
    // x86 (emulator) check; the result is not used
    static
    {
        Build.CPU_ABI.startsWith("x86");
    }
    
    /**
     * Creates a dedicated HTTP downloader per thread; the SegmentsDownloader supplies segments,
     * cookies and the buffer processor.
     */
    public SegmentProcessingThread(SegmentsDownloader segmentsDownloader)
    {
        super();
        this.mSegmentsDownloader = segmentsDownloader;
        this.mHttpLoader = new ByteArrayHttpDownloader();
    }
    
    /**
     * Sets the stop flag first so that run() exits once loadFile returns, then calls
     * cancelDownload on a new short-lived thread so this method returns without waiting for that
     * call.
     */
    public void stopThread()
    {
        this.mStop = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SegmentProcessingThread.this.mHttpLoader.cancelDownload();
            }
        }).start();
    }
    
    /**
     * May be read from another thread while run() is still adding to it.
     */
    public long getNumberOfBytesDownloaded()
    {
        return this.mNumberOfBytesDownloaded;
    }
    
    /**
     * Clears a cancel request made through cancelCurrentDownload() or stopThread() so the next
     * loadFile is not treated as canceled.
     */
    public void resetCancelDownload()
    {
        this.mHttpLoader.resetCancelDownload();
    }
    
    @Override
    public void run()
    {
        super.run();
        LogManager.log(TAG, "Running Segment Processing Thread: " + this.mStop);
        // Reset on every start so a restarted run does not carry over the byte total or an earlier
        // proxy failure.
        this.mNumberOfBytesDownloaded = 0;
        this.mNetsessionInterfaceWorking = true;
        
        MemoryBufferProcessor bufferProcessor = this.mSegmentsDownloader.getBufferProcessor();
        
        // We will continue running until player is stopped or error happens
        while(!this.mStop)
        {
            try
            {
                // If there are no segment URLs we need to wait till more are downloaded.
                boolean hasNextSegURL = this.mSegmentsDownloader.hasNextMediaSegment();
                // Waits 200 ms when no segment is queued, or when the queue is at its cap and the
                // processor does not force processing; after an out-of-memory report the cap is
                // halved with integer division, so a cap of 9 becomes 4.
                if(!hasNextSegURL || 
                        ( bufferProcessor.getBuffersInQueue() >= ( this.mHttpLoader.isOutOfMemoryRaised() ? HlsClient.MAX_MEDIABUFFERS_IN_QUEUE / 2 : HlsClient.MAX_MEDIABUFFERS_IN_QUEUE ) 
                           && !bufferProcessor.forceBufferProcessing() ) )
                {
                    sleep(200L);
                    continue;
                }
                
                // A null result is possible even after hasNextMediaSegment() was true; it costs a
                // 200 ms pause and the outer loop polls again.
                final MediaSegmentsInfo segmentInfo = this.mSegmentsDownloader.getNextMediaSegment();
                if (segmentInfo == null)
                {
                    Thread.sleep(200);
                }
                
                if (segmentInfo != null)
                {
                    // Mode 2 always uses the local proxy URL; mode 1 uses it only while
                    // mNetsessionInterfaceWorking is true; any other value downloads directly.
                    int connInterface = this.mSegmentsDownloader.getBufferProcessor().getNetsessionMode();

                    // pass the stream's cookies to the downloader
                    this.mHttpLoader.setCookies(this.mSegmentsDownloader.getCookies());
                    
                    // check if using Netsession interface
                    String segmentURL = null;
                    if (connInterface == 2 || 
                    		(connInterface == 1 && this.mNetsessionInterfaceWorking) )
                    {
                        // use Netsession interface
                        segmentURL = String.format(NETSESSION_URL_FORMAT, URLEncoder.encode(segmentInfo.getUrl(), "UTF-8"));
                    }
                    else
                    {
                        segmentURL = segmentInfo.getUrl();
                    }
                    byte [] segmentData = null;
                    
                    // Keep retrying loading the segment till retries run out or we are instructed to quit
                    int tries = 0;
                    // Set only when a 404 or empty body hits exactly the 20th failure and a
                    // failover source exists.
                    boolean switchSources = false;
                    // Once set, it stays true for every later attempt on this segment, so a later
                    // failure still counts toward the failover check.
                    boolean zerolength = false;
                    // At most 40 counted failures per segment, except that failures with HTTP code
                    // 0 reset the counter at 40, so those keep retrying until stop or cancel.
                    while (tries < this.MAX_DOWNLOAD_RETRIES && !this.mStop)
                    {
                        // Continue trying to load file
                        LogManager.log(TAG, "Downloading: " + segmentURL);
                        LogManager.log(TAG, "Retries: " + tries);
                        segmentData = this.mHttpLoader.loadFile(segmentURL, segmentInfo.getRangeHeader(), false);
                        
                        // Checked right after the blocking call so a stop request made during the
                        // download ends the thread without touching the partial result.
                        if (this.mStop)
                        {
                            return;
                        }
                        
                        // check for 0-length segment
                        if (segmentData != null)
                        {
                            // An empty body is treated as a failure so it enters the retry path
                            // instead of reaching the buffer processor.
                            if (segmentData.length == 0)
                            {
                                LogManager.error(TAG, "Segment data size is 0");
                                segmentData = null;
                                zerolength = true;
                            }
                        }
                        
                        // A cancel ends the retry loop; the segment is then skipped and the flag
                        // cleared below.
                        if (this.mHttpLoader.getDownloadCanceled())
                        {
                            LogManager.log(TAG, "Download canceled (" + segmentURL + "). Going to next segment");
                            break;
                        }

                      if (segmentData == null)
                      {
                          ++tries;
                          LogManager.error(TAG, "Failed to load media segment: " + segmentInfo.getUrlKey() + " (" + segmentURL + "). Number of retries: " + tries + ". Last HTTP code: " + this.mHttpLoader.getLastHttpResponseCode());

                          // The first failure on the proxy in mode 1 switches this and all later
                          // attempts to the direct URL; in mode 2 the proxy URL is kept.
                          if (connInterface == 1 && mNetsessionInterfaceWorking) {  // used NeSS interface, but it has now failed
                              LogManager.log(TAG, "There was an error while using the netsession interface");

                              mNetsessionInterfaceWorking = false;
                              segmentURL = segmentInfo.getUrl();
                          }

                         // Code 0 means no HTTP response was recorded, so the failover check below
                         // is bypassed and the request is retried after 200 ms.
                         if (this.mHttpLoader.getLastHttpResponseCode() == 0) // Request failed for some general reasons
                         {
                            // Turns the 40-try limit into an endless loop for code-0 failures: the
                            // 40th failure resets tries to 0.
                            if (tries == this.MAX_DOWNLOAD_RETRIES)
                            {
                                tries = 0;
                            }
                            this.sleep(200); // Wait some time before retrying
                            continue;
                         }

                         // Example: a 404 on failures 1 to 19 only sleeps and retries; on the 20th
                         // failure, with failover available, the loop breaks to switch sources.
                         if ( (this.mHttpLoader.getLastHttpResponseCode() == 404 || zerolength ) && this.mSegmentsDownloader.isFailoverAvailable() && tries == 20 )
                         {

                             // Switch to the backup source
                             switchSources = true;
                             break;
                         }
                         this.sleep(200); // Wait some time before retrying
                      }
                      else
                      {
                          break;
                      }
                  }
                 
                  // Reached after success, exhausted retries, a cancel, or a switch request; a
                  // stop set during the last sleep returns at once.
                  if (!this.mStop)
                  {
                      // Keep the segment so that it can be processed at a later time
                      if (this.mHttpLoader.getDownloadCanceled())
                      {
                          // The canceled segment is not processed; clearing the flag lets the next
                          // iteration download normally.
                          this.mHttpLoader.resetCancelDownload();
                      }
                      else
                      {  
                          // Media segment not downloaded from current source - Switching sources
                          if(switchSources == true)
                          {
                              LogManager.log(TAG, "Primary/backup switch requested by thread processing segments");
                             
                              // Asks the SegmentsDownloader to change source; the current
                              // segment's data is not processed.
                              this.mSegmentsDownloader.reportSegmentDownloadIssues();

                              // Give the switch some time before downloading again
                              for (int waits = 0; waits < 20 && !this.mStop; waits++)
                              {
                                  // Pauses up to 20 × 250 ms, that is 5 seconds, but checks mStop
                                  // every 250 ms so a stop is not delayed.
                                  sleep(250L);
                              }
                          }
                          else
                          {
                              // Media segment not downloaded from any source
                              if(segmentData == null)
                              {
                                  LogManager.error(TAG, "Failed to load media segment: " + segmentInfo.getUrlKey());

                                  // Critical situation no more buffers so we can quit
                                  int buffersInQueue = bufferProcessor.getBuffersInQueue();
                                  // With nothing buffered the player cannot continue, so the error
                                  // code is recorded and the thread ends; otherwise the loop
                                  // carries on.
                                  if (buffersInQueue == 0)
                                  {
                                       LogManager.error(TAG, "No buffers in queue. Stopping...");
                                       bufferProcessor.setLastErrorCode(0, this.mHttpLoader.getLastHttpResponseCode());
                                       return;
                                  }
                                  else
                                  {
                                      LogManager.error(TAG, "There are " + buffersInQueue + " buffers in queue. Retrying...");
                                  }
                              }
                              else
                              {
                                  // Counted before decryption, so this reflects bytes received
                                  // over the network.
                                  this.mNumberOfBytesDownloaded += segmentData.length;
                                  
                                  // Decrypt segment data if needed
                                  if (segmentInfo.getKeyInfo() != null )
                                  {
                                      // Only segments with key info are decrypted; a null return
                                      // ends the thread without recording an error code.
                                      segmentData = this.decryptSegment(segmentInfo, segmentData);
                                      
                                      if (segmentData == null)
                                      {
                                          LogManager.error(TAG, "Failed to decrypt media segment: " + segmentInfo.getUrlKey());
                                          return;
                                      }
                                  }

                                  // Checked again because a cancel may have arrived during
                                  // decryption; the decrypted data is then discarded.
                                  if (this.mHttpLoader.getDownloadCanceled())
                                  {
                                      this.mHttpLoader.resetCancelDownload();
                                  }
                                  else
                                  {
                                      // Do post-processing of the downloaded segment by feeding it to internal buffers
                                      // All buffered data passed to player later
                                      LogManager.log(TAG, "Processing... " + segmentInfo.getUrl());

                                      // The segment is marked last only if the playlist is
                                      // finished and no further segment is queued.
                                      final boolean lastSegmentOfStream = this.mSegmentsDownloader.isPlaylistComplete()
                                              && !this.mSegmentsDownloader.hasNextMediaSegment();

                                      if(lastSegmentOfStream)
                                      {
                                          LogManager.log(TAG, "Last segment of the stream");
                                      }
                                      // A false return from processBuffer ends the thread.
                                      if(!bufferProcessor.processBuffer(segmentInfo.getUrlKey(), segmentData, bufferProcessor.getBandwidth(), lastSegmentOfStream, segmentInfo.forceDiscontinuity(), segmentInfo.getPosition(), segmentInfo.getOffset(), segmentInfo.isSegmentAfterSeek()))
                                      {
                                          LogManager.log(TAG, "Returning...");
                                          return;
                                      }
                                      
                                      // Clears the after-seek marker so it is passed as true to
                                      // processBuffer only for the first segment handled after a
                                      // seek.
                                      segmentInfo.setSegmentAfterSeek(false);
                                  }
                              }
                          }
                      }
                  }
                  else
                  {
                      // if mStop = true, then return since download might will be partially used
                      return;
                  }
              }
          }
          catch (InterruptedException e)
          {
              // An interrupt during a sleep is only logged; the loop keeps running unless mStop is
              // set.
              e.printStackTrace();
          }
          catch (Exception e) // We need to catch all errors to keep track of player state
          {                
              e.printStackTrace();
         
              // Errors during a stop are expected from canceled downloads, so an error code is
              // recorded only while running; the loop then continues.
              if (!this.mStop)
              {                     
                  LogManager.error(TAG, "Unexpected exception");
                  bufferProcessor.setLastErrorCode(0, this.mHttpLoader.getLastHttpResponseCode());
              }
          }

        }
        LogManager.log(TAG, "Segment Processing Returning");
    }
    
    /**
     * Returns the decrypted bytes, or null after logging on any crypto failure or out-of-memory
     * error.
     */
    private byte[] decryptSegment(MediaSegmentsInfo segmentInfo, byte[] segmentData)
    {
        KeyInfo keyInfo = segmentInfo.getKeyInfo();
        byte[] IV = keyInfo.getIV();
        // Without an explicit IV, a 16-byte IV is built with the media sequence number in the last
        // four bytes, big-endian; e.g. sequence 258 (0x00000102) gives bytes 12 to 15 as 0, 0, 1,
        // 2 and all earlier bytes 0.
        if( IV == null )
        {
            // Prepare custom IV
            IV = new byte[16]; // default IV for AES 128
            int sequence = segmentInfo.getMediaSequence();
            IV[12] = (byte) (sequence >>> 24);
            IV[13] = (byte) (sequence >>> 16);
            IV[14] = (byte) (sequence >>> 8);
            IV[15] = (byte) sequence;
        }
        
        try
        {
            // Uses CBC mode, and doFinal strips the padding, so the result is shorter than the
            // encrypted input.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            SecretKeySpec keySpec = new SecretKeySpec(keyInfo.getKeyData(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(IV);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
              
            // Decrypt segment data
            segmentData = cipher.doFinal(segmentData);

        }
        catch (NoSuchPaddingException e)
        {
            LogManager.error(TAG, e.getLocalizedMessage());
            return null;
        }
        catch (NoSuchAlgorithmException e)
        {
            LogManager.error(TAG, e.getLocalizedMessage());
            return null;
        }
        catch (InvalidKeyException e)
        {
            LogManager.error(TAG, e.getLocalizedMessage());
            return null;
        }
        catch (InvalidAlgorithmParameterException e)
        {
            LogManager.error(TAG, e.getLocalizedMessage());
            return null;
        }
        catch (BadPaddingException e)
        {
            LogManager.error(TAG, e.getLocalizedMessage());
            return null;
        }
        catch (IllegalBlockSizeException e)
        {
            LogManager.error(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }
        catch(OutOfMemoryError e)
        {
            
            // Don't throw, just log it
            LogManager.error(TAG, e.getLocalizedMessage());
            // Out-of-memory is turned into a null result like the other failures, so run() stops
            // the thread instead of the error propagating.
            return null;
        }
        
        return segmentData;
    }

    public int getClientBandwidth()
    {
      // Delegates to the downloader's own bandwidth measure.
      return(mHttpLoader.getBandwidth());
    }
    
    public void cancelCurrentDownload() {
      // Cancels without setting mStop, so run() skips the current segment and then goes on with
      // the next one.
      mHttpLoader.cancelDownload();
    }
}
