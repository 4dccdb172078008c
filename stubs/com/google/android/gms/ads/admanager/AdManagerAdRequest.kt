// Stand-in for com.google.android.gms.ads.admanager.AdManagerAdRequest of play-services-ads (not
// served on Maven): an ad request with no targeting.
package com.google.android.gms.ads.admanager

class AdManagerAdRequest private constructor() {
    class Builder {
        fun build(): AdManagerAdRequest = AdManagerAdRequest()
    }
}
