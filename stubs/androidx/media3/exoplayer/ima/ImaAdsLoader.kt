// Stand-in for media3's IMA extension (androidx.media3:media3-exoplayer-ima, not served here): the
// ads loader that a media source factory asks for when a media item carries an ad tag. It requests
// the tag through the IMA SDK stand-in; an error goes to the error listener, else the ads manager
// announces the ads and walks the break once the player is told to play. No ad media is played.
package androidx.media3.exoplayer.ima

import android.content.Context
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.UiElement
import java.io.IOException

class ImaAdsLoader private constructor(
    private val context: Context,
    private val settings: ImaSdkSettings,
    private val adEventListener: AdEvent.AdEventListener?,
    private val adErrorListener: AdErrorEvent.AdErrorListener?
) : AdsLoader {
    private var player: Player? = null
    private var adsManager: AdsManager? = null
    private val playListener = object : Player.Listener {
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            if (playWhenReady) adsManager?.start()
        }
    }

    class Builder(private val context: Context) {
        private var settings: ImaSdkSettings? = null
        private var adEventListener: AdEvent.AdEventListener? = null
        private var adErrorListener: AdErrorEvent.AdErrorListener? = null

        /**
         * This stub ignores the elements, while media3's builder passes them to the IMA ads
         * rendering settings.
         */
        fun setAdUiElements(adUiElements: Set<UiElement>) = this

        fun setImaSdkSettings(imaSdkSettings: ImaSdkSettings) = apply { settings = imaSdkSettings }

        fun setAdEventListener(listener: AdEvent.AdEventListener) = apply { adEventListener = listener }

        fun setAdErrorListener(listener: AdErrorEvent.AdErrorListener) = apply { adErrorListener = listener }

        fun build() = ImaAdsLoader(context, settings ?: ImaSdkFactory.getInstance().createImaSdkSettings(), adEventListener, adErrorListener)
    }

    override fun setPlayer(player: Player?) {
        this.player?.removeListener(playListener)
        this.player = player
        player?.addListener(playListener)
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) {}

    /**
     * This stub never checks that setPlayer came first and never reports an ad playback state to
     * eventListener, so the source gets no ad groups. Media3 does both.
     */
    override fun start(adsMediaSource: AdsMediaSource, adTagDataSpec: DataSpec, adsId: Any, adViewProvider: AdViewProvider, eventListener: AdsLoader.EventListener) {
        val factory = ImaSdkFactory.getInstance()
        val loader = factory.createAdsLoader(context, settings, null)
        adErrorListener?.let { loader.addAdErrorListener(it) }
        loader.addAdsLoadedListener { loaded ->
            val manager = loaded.adsManager
            adsManager = manager
            adEventListener?.let { manager.addAdEventListener(it) }
            adErrorListener?.let { manager.addAdErrorListener(it) }
            manager.init(factory.createAdsRenderingSettings())
            if (player?.playWhenReady == true) manager.start()
        }
        loader.requestAds(factory.createAdsRequest().apply { adTagUrl = adTagDataSpec.uri.toString() })
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
        adsManager?.destroy()
        adsManager = null
    }

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {}

    /**
     * Errors are dropped here, while media3 marks the failed ad as errored so that playback skips
     * it.
     */
    override fun handlePrepareError(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) {}

    override fun release() {
        setPlayer(null)
        adsManager?.destroy()
        adsManager = null
    }
}
