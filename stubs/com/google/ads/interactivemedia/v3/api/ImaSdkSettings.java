// Stand-in for the IMA SDK's ImaSdkSettings (not served here): the SDK settings object an app
// hands over, with the publisher-provided id; the stand-in reads none of them.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    private String mPpid;

    public void setPpid(String ppid) {
        mPpid = ppid;
    }
}
