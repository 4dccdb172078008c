// Stand-in for com.google.android.gms.ads.admanager.AdManagerAdView of play-services-ads (not
// served on Maven). There is no ad service here: the view stays empty and each loadAd reports to
// its listener, on the main thread, that no ad was filled for the ad unit.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError

class AdManagerAdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    private var bannerSize: AdSize? = null
    val adSize: AdSize? get() = bannerSize

    fun setAdSize(size: AdSize) {
        bannerSize = size
    }

    fun loadAd(request: AdManagerAdRequest) {
        post { adListener?.onAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL, "No ad service for $adUnitId")) }
    }

    fun destroy() {
        adListener = null
    }

    private companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
