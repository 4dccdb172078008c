/*
 * Keeps a short sliding window of bandwidth samples and reports their integer mean. Every access
 * locks the sample list, so adding, reading and resetting from different threads do not
 * interleave.
 */
package com.akamai.amp.media.hls;

import java.util.LinkedList;

public class BandwidthManager {
    private static final int MAX_MEASURES = 5;

    private LinkedList<Integer> mBandwidthMeasures = new LinkedList<Integer>();

    public void addMeasurement(int bandwidth) {
        synchronized (mBandwidthMeasures) {
            mBandwidthMeasures.add(bandwidth);
            // Trimming after the add keeps at most four samples: the fifth add reaches size 5 and
            // drops the oldest.
            if(mBandwidthMeasures.size() >= MAX_MEASURES) {
                mBandwidthMeasures.remove(0);
            }
        }
    }

    /**
     * At least one sample must exist since construction or reset, because an empty list divides by
     * zero and throws ArithmeticException. For example, samples 100, 200 and 250 give 550/3 = 183.
     */
    public int getEstimatedBandwidth() {
        int sum=0;
        synchronized (mBandwidthMeasures) {
            for(int i=0; i<mBandwidthMeasures.size(); i++) {
                sum+=mBandwidthMeasures.get(i);
            }

            return sum/mBandwidthMeasures.size();
        }
    }

    public void reset() {
        synchronized (mBandwidthMeasures) {
            mBandwidthMeasures.clear();
        }
    }
}
