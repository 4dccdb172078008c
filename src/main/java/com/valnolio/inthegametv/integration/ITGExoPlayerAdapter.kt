/*
 * Gives ITGBaseExoPlayerAdapter an ExoPlayer StyledPlayerView, supplying the video view,
 * controller visibility and resize mode. The view is held weakly, so each method does nothing or
 * returns null or false once it has been collected. On mobile devices only, controller visibility
 * changes reach the delegate from construction until release() installs an empty listener.
 * setVideoFitMode and restoreVideoFitMode share prevResizeMode and work as a pair.
 */
package com.valnolio.inthegametv.integration

import android.view.View

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.valnolio.inthegametv.utils.DeviceUtils

import java.lang.ref.WeakReference

class ITGExoPlayerAdapter(
    view: StyledPlayerView?,
    delegate: WeakReference<ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate> = WeakReference(
        null
    )
) : ITGBaseExoPlayerAdapter(delegate), Player.Listener {

    private val playerView = WeakReference(view)
    private var visibilityListener: StyledPlayerView.ControllerVisibilityListener? = null
    /**
     * Null until setVideoFitMode runs, and each call overwrites it: with an original ZOOM mode,
     * setVideoFitMode(true) then setVideoFitMode(false) leaves FIT saved, so restoring gives FIT,
     * not ZOOM.
     */
    private var prevResizeMode: Int? = null

    init {
        view?.let {
            if (DeviceUtils.isMobile(it.context)) {
                visibilityListener = StyledPlayerView.ControllerVisibilityListener {
                    // VISIBLE maps to true; any other visibility, such as GONE, maps to false.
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
                // A no-op listener takes the place of the forwarding one, so later controller
                // changes on this view no longer reach the delegate.
                it.setControllerVisibilityListener(StyledPlayerView.ControllerVisibilityListener {})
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
        // Does nothing if no mode was ever saved or the view is gone.
        prevResizeMode?.let { playerView.get()?.resizeMode = it }
    }

    override fun setVideoFitMode(fit: Boolean) {
        val view = playerView.get() ?: return

        prevResizeMode = view.resizeMode
        view.resizeMode =
            if (fit) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_FILL
    }
}
