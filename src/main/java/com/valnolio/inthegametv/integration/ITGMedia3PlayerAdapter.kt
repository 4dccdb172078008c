/*
 * Gives ITGBaseMedia3PlayerAdapter an androidx media3 PlayerView, providing the video view,
 * controller visibility and resize mode. Because the view is held weakly, every method does
 * nothing or returns null or false once it has been collected. Only on mobile devices are
 * controller visibility changes forwarded to the delegate, until release() installs an empty
 * listener. prevResizeMode links setVideoFitMode with restoreVideoFitMode.
 */
package com.valnolio.inthegametv.integration

import android.view.View

import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.valnolio.inthegametv.utils.DeviceUtils

import java.lang.ref.WeakReference

class ITGMedia3PlayerAdapter(view: PlayerView?, delegate: WeakReference<ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate> = WeakReference(null)) :
    ITGBaseMedia3PlayerAdapter(delegate), Player.Listener {

    private val playerView = WeakReference(view)
    private var visibilityListener: PlayerView.ControllerVisibilityListener? = null
    /**
     * Null before the first setVideoFitMode; every call replaces it, so two calls in a row leave
     * the first forced mode saved rather than the original one.
     */
    private var prevResizeMode: Int? = null

    init {
        view?.let {
            if (DeviceUtils.isMobile(it.context)) {
                visibilityListener = PlayerView.ControllerVisibilityListener {
                    // Only VISIBLE counts as shown; GONE or INVISIBLE report false.
                    delegate.get()?.onControlsVisibilityChanged(it == View.VISIBLE)
                }
                view.setControllerVisibilityListener(visibilityListener)
            }
        }
    }

    override fun release() {
        super.release()

        playerView.get()?.let {
            if (DeviceUtils.isMobile(it.context)) {
                // An empty listener takes the place of the forwarding one, so controller changes
                // after release no longer reach the delegate.
                it.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener {})
            }
        }
    }

    override fun isControllerFullyVisible(): Boolean {
        return playerView.get()?.isControllerFullyVisible ?: false
    }

    override fun getVideoView(): View? {
        return playerView.get()
    }

    override fun restoreVideoFitMode() {
        // No-op when nothing was saved or the view has been collected.
        prevResizeMode?.let { playerView.get()?.resizeMode = it }
    }

    override fun setVideoFitMode(fit: Boolean) {
        val view = playerView.get() ?: return

        prevResizeMode = view.resizeMode
        view.resizeMode =
            if (fit) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_FILL
    }
}
