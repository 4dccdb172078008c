package com.galneria.auth.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout
import android.webkit.WebView

/**
 * Container [FrameLayout] that arbitrates the vertical scroll gesture between
 * the host parent and the [WebView] child.
 */
@SuppressLint("ViewConstructor")
internal class NestedScrollableWebViewContainer(
    context: Context,
    val webView: WebView,
) : FrameLayout(context) {

    private var hasLoadedInitialPage: Boolean = false

    private var lastY = 0f
    private var isDragging = false

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Hook the WebView's touch stream so we can decide whether it or the
     *  parent handles a particular gesture. */
    @SuppressLint("ClickableViewAccessibility")
    fun attachNestedScrollArbitration() {
        // This replaces any touch listener already on the WebView. Arbitration starts only once
        // this is called.
        webView.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw screen coordinates keep the deltas steady while the WebView scrolls
                    // under the finger.
                    lastY = event.rawY
                    isDragging = true
                    // Lock parent intercept while finger is down on the WebView.
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP,
                -> {
                    // Gesture has terminated — release the lock immediately
                    // so the parent can tap buttons / scroll freely.
                    isDragging = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
                MotionEvent.ACTION_MOVE -> {
                    // A positive dy means the finger moved down. A zero dy matches neither
                    // direction and releases the lock.
                    val dy = event.rawY - lastY
                    lastY = event.rawY
                    val wantsToScrollUp = dy > 0    // user moving finger down
                    val wantsToScrollDown = dy < 0  // user moving finger up
                    val webViewCanUp = webView.canScrollVertically(-1)
                    val webViewCanDown = webView.canScrollVertically(1)

                    // This is decided again on every move. Once the WebView hits its edge in the
                    // drag direction, the parent may take over mid-gesture.
                    val webViewOwnsGesture = when {
                        wantsToScrollUp && webViewCanUp -> true
                        wantsToScrollDown && webViewCanDown -> true
                        else -> false
                    }
                    parent?.requestDisallowInterceptTouchEvent(webViewOwnsGesture)
                }
                else -> Unit
            }
            // Returning false keeps the WebView's own touch handling running.
            false // let WebView consume normally
        }
    }

    /** Releases a parent intercept lock left by an unfinished drag. */
    fun releaseGestureLock() {
        // Only the first call after a drag has any effect.
        if (isDragging) {
            parent?.requestDisallowInterceptTouchEvent(false)
            isDragging = false
        }
    }

    /**
     * Don't intercept here — let the child WebView handle events first.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    /**
     * Unhandled touches pass on to the parent.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Never consume touches here. Just hand back.
        return false
    }
}
