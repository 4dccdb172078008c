package com.cyvirix.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull

/** Reads and drives a Compose screen under Robolectric through its semantics tree and its views. */
internal fun View.composeRoot(): ViewRootForTest =
    this as? ViewRootForTest
        ?: (this as ViewGroup).let { group -> (0 until group.childCount).firstNotNullOf { runCatching { group.getChildAt(it).composeRoot() }.getOrNull() } }

internal fun ViewRootForTest.nodes(): List<SemanticsNode> = semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

internal fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.EditableText).let { listOfNotNull(it?.text) }

internal fun ViewRootForTest.texts(): List<String> = nodes().flatMap { it.texts() }

/** Taps the clickable node that shows [text]. */
internal fun ViewRootForTest.click(text: String) {
    nodes().first { text in it.texts() && SemanticsActions.OnClick in it.config }
        .config[SemanticsActions.OnClick].action!!.invoke()
}

internal inline fun <reified T : View> View.findViews(): List<T> = allViews().filterIsInstance<T>()

internal fun View.allViews(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

/** Drags a finger from the top of [view] down by [distancePx], as a pull to refresh does. */
internal fun View.dragDown(distancePx: Float, steps: Int = 20) {
    val x = width / 2f
    val startY = height / 4f
    val down = SystemClock.uptimeMillis()
    fun send(action: Int, y: Float, t: Long) =
        MotionEvent.obtain(down, t, action, x, y, 0).also { dispatchTouchEvent(it); it.recycle() }
    send(MotionEvent.ACTION_DOWN, startY, down)
    for (i in 1..steps) send(MotionEvent.ACTION_MOVE, startY + distancePx * i / steps, down + i * 16L)
    send(MotionEvent.ACTION_UP, startY + distancePx, down + (steps + 1) * 16L)
}

/** Replaces what the backend stand-in answers for [path] (it keeps PUT bodies for later GETs). */
internal fun com.galneria.data.BackendRule.put(path: String, body: String) {
    (java.net.URI(server.base + path).toURL().openConnection() as java.net.HttpURLConnection).run {
        requestMethod = "PUT"
        doOutput = true
        outputStream.use { it.write(body.toByteArray()) }
        check(responseCode == 200)
    }
}

/**
 * Lets the main looper run, with the state written outside composition sent on to the screen,
 * until [done] gives a value.
 */
internal fun <T> awaitUi(done: () -> T?): T {
    val end = System.currentTimeMillis() + 60_000
    while (true) {
        androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        // A bounded number of tasks, as a running animation queues a new frame after each one.
        val looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
        repeat(100) { if (looper.nextScheduledTaskTime != java.time.Duration.ZERO || !looper.isIdle) looper.runOneTask() }
        done()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(4)
    }
}

/**
 * Waits until the screen shows every one of [texts]; fails with what it shows instead. It lays the
 * screen out as a drawn frame would (Robolectric draws none, and a lazy list places new items then).
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
internal fun awaitTexts(root: ViewRootForTest, vararg texts: String) {
    try {
        // A layout pass on each try: Robolectric draws no frames, so a change that only
        // invalidates the view (a pager page's new content, a lazy list's new items) is not laid
        // out otherwise.
        awaitUi { root.view.requestLayout(); root.measureAndLayoutForTest(); root.texts().takeIf { shown -> texts.all { it in shown } } }
    } catch (e: IllegalStateException) {
        throw AssertionError("${texts.toList()} not all in ${root.texts()}", e)
    }
}

/**
 * An activity to show a screen in, closed after the test so that no animation or effect of its
 * screen is left waiting for a frame when the next test starts.
 */
class ScreenActivity : org.junit.rules.ExternalResource() {
    private val controller = org.robolectric.Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java)
    val activity: androidx.activity.ComponentActivity get() = controller.get()
    override fun before() { controller.setup() }
    override fun after() {
        controller.pause().stop().destroy()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
