// Stand-in for com.google.android.gms.ads.AdSize of play-services-ads (not served on Maven): a
// banner size in dp.
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}
