/*
 * Drives PlayerZoomGestureListener with synthetic two-finger MotionEvents through a
 * ScaleGestureDetector, then feeds one-finger drags straight to the listener. It checks the scale
 * applied to the video view, the zoom label, the clamping of pans and resetZoom. The pinch helper
 * places the fingers symmetrically around x = 1000, so only the span between them changes.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayerZoomGestureListenerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every event shares one down time, so the series reads as a single gesture.
     */
    private val downTime = SystemClock.uptimeMillis()

    /** A two-finger event with the fingers on one horizontal line, [span] px apart around x = 1000. */
    private fun pinch(action: Int, span: Float, pointers: Int = 2): MotionEvent {
        val ids = Array(pointers) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(pointers) { i -> MotionEvent.PointerCoords().apply { x = 1000f + (if (i == 0) -span / 2 else span / 2); y = 500f; pressure = 1f; size = 1f } }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    private fun touch(action: Int, x: Float, y: Float) =
        MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)

    @Test
    fun pinchZoomsTheViewAndPanIsKeptWithinTheZoomedEdges() {
        val video = View(context).apply { layout(0, 0, 400, 300) }
        val label = TextView(context).apply { visibility = View.GONE }
        val zoom = PlayerZoomGestureListener(video, label)
        val detector = ScaleGestureDetector(context, zoom)

        detector.onTouchEvent(pinch(MotionEvent.ACTION_DOWN, 400f, pointers = 1))
        // The second finger's index, 1, is packed into the pointer-index bits of the action.
        detector.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f))
        detector.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 800f))
        detector.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 1600f))

        // The expected 2x equals the ratio of the last two spans, 1600 / 800.
        assertEquals(2f, video.scaleX, 0.01f)
        assertEquals(2f, video.scaleY, 0.01f)
        // The label shows the scale with one decimal and becomes visible while the view is zoomed.
        assertEquals("2.0x", label.text.toString())
        assertEquals(View.VISIBLE, label.visibility)

        // Dragging far to the right and down stops at half of the extra width / height
        zoom.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10f, 10f))
        zoom.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 900f, 900f))
        // At 2x the 400 x 300 view gains 400 px of width and 300 px of height. Half of each, 200
        // and 150, is the most it may shift, so the 890 px drag is clamped to those values.
        assertEquals(200f, video.translationX, 0.01f)
        assertEquals(150f, video.translationY, 0.01f)

        // resetZoom returns scale and translation to identity and hides the label again.
        zoom.resetZoom()
        assertEquals(1f, video.scaleX, 0f)
        assertEquals(0f, video.translationX, 0f)
        assertEquals(View.GONE, label.visibility)
    }
}
