// Stand-in for com.google.android.gms.ads.LoadAdError of play-services-ads (not served on Maven):
// why an ad request gave no ad.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String)
