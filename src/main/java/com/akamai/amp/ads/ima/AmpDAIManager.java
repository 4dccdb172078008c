package com.akamai.amp.ads.ima;

/**
 * IMA dynamic ad insertion: the stream's manifest suffix, where to resume and how.
 */
public interface AmpDAIManager {

    void setURLSuffix(String manifestSuffix);

    void setBookMarkTime(double bookMarkContentTime);

    void setResumeVideoAutomatically(boolean resume);
}
