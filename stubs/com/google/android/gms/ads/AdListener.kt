// Stand-in for com.google.android.gms.ads.AdListener of play-services-ads (not served on Maven):
// the callbacks an ad view reports its load result through.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
