/*
 * Applies pinch-zoom and one-finger panning to one view through its scale and translation, and can
 * show the zoom level in a label that fades out after each pinch. Scale steps and scrolls share
 * one scaleFactor. Both paths end in limitTranslation, so the view's edges never move inside its
 * own bounds.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.TextView

class PlayerZoomGestureListener(
    private val targetView: View,
    private val zoomTextView: TextView? = null
) : ScaleGestureDetector.SimpleOnScaleGestureListener(),
    GestureDetector.OnGestureListener {
    /**
     * Gets this listener's down and scroll callbacks, and receives events only through
     * onTouchEvent.
     */
    private val gestureDetector = GestureDetector(targetView.context, this)
    /**
     * Uses the main looper, so the delayed fade always runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var scaleFactor = 1f
    private val minScale = 1f
    private val maxScale = 8f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var fadeRunnable: Runnable? = null
    /**
     * True from onScaleBegin until onScaleEnd; callers read it through isScaling() to tell that a
     * pinch is in progress.
     */
    private var isScaling = false

    fun isScaling(): Boolean = isScaling

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        isScaling = true
        zoomTextView?.visibility = TextView.VISIBLE
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // Example: 2.0 times a step of 1.5 gives 3.0, while 6.0 times 1.5 gives 9.0, which the
        // next line clamps to 8.
        scaleFactor *= detector.scaleFactor
        scaleFactor = Math.max(minScale, Math.min(scaleFactor, maxScale))
        targetView.scaleX = scaleFactor
        targetView.scaleY = scaleFactor
        // Also needed when zooming out, because a smaller scale shrinks the allowed pan range and
        // this pulls the current translation back inside it.
        limitTranslation()

        // Show and update zoom text view
        zoomTextView?.apply {
            text = String.format("%.1fx", scaleFactor)
            visibility = TextView.VISIBLE
            alpha = 1f
        }

        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        isScaling = false

        // Schedule fade out of zoom text view
        fadeRunnable?.let { handler.removeCallbacks(it) }

        fadeRunnable = Runnable {
            zoomTextView?.animate()
                ?.alpha(0f)
                ?.setDuration(300)
                ?.withEndAction {
                    zoomTextView?.visibility = TextView.GONE
                    // Restores full opacity after hiding, because onScaleBegin only sets the label
                    // visible and does not reset alpha.
                    zoomTextView?.alpha = 1f
                }
        }

        handler.postDelayed(fadeRunnable!!, 800) // 800ms delay before fade out
    }

    override fun onDown(e: MotionEvent): Boolean {
        lastTouchX = e.x
        lastTouchY = e.y
        return true
    }

    override fun onShowPress(e: MotionEvent) {}
    override fun onSingleTapUp(e: MotionEvent): Boolean = false
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = false
    override fun onLongPress(e: MotionEvent) {}

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if (scaleFactor > 1f) {
            // distanceX/Y are the previous position minus the current one, so subtracting them
            // moves the view the same way the finger moves.
            targetView.translationX -= distanceX
            targetView.translationY -= distanceY
            limitTranslation()
        }
        return true
    }

    private fun limitTranslation() {
        val width = targetView.width.toFloat()
        val height = targetView.height.toFloat()

        // Calculate maximum translation based on current scale
        // When scale > 1, the view becomes larger, so we can translate more
        val maxTranslateX = (width * scaleFactor - width) / 2
        val maxTranslateY = (height * scaleFactor - height) / 2

        // Limit translation to keep at least part of the video visible
        // This prevents panning the video completely out of view
        targetView.translationX = targetView.translationX.coerceIn(-maxTranslateX, maxTranslateX)
        targetView.translationY = targetView.translationY.coerceIn(-maxTranslateY, maxTranslateY)
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the tap/scroll detector receives events here, and true is returned whatever that
        // detector reports.
        gestureDetector.onTouchEvent(event)
        return true
    }

    fun resetZoom() {
        scaleFactor = 1f
        targetView.scaleX = scaleFactor
        targetView.scaleY = scaleFactor
        targetView.translationX = 0f
        targetView.translationY = 0f
        zoomTextView?.visibility = TextView.GONE
    }
}
