/*
 * Drives FlexiButtonComponent inside a Robolectric activity. Every request it makes of its overlay
 * or controller is recorded as a string in one shared list. show attaches the overlay, sets the
 * process variable the button text refers to, and feeds the button three actions. It then drains
 * the main looper. The tests compare the shown text and the ordered calls, after a click on a
 * phone and after focus under the TV qualifier.
 */
package com.valnolio.inthegametv.flexi.components.interact

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.FlexiOverlay
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiButtonAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class FlexiButtonComponentTest {

    private class Overlay(context: Context, val calls: MutableList<String>) : FrameLayout(context), FlexiOverlay {
        /**
         * The registry is RESUMED from construction, since no real host moves this view's
         * lifecycle.
         */
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
        override fun handleButtonAction(flexiId: String, action: FlexiButtonAction, delayMs: Long, fromTimeline: Boolean) {
            calls += "button $flexiId $action"
        }
    }

    private class Controller(val calls: MutableList<String>) : FlexiController {
        override var initialFocus: View? = null
        override fun sendEngageAnalytics(component: View, onClick: Boolean) { calls += "engage $onClick" }
        override fun displayGalleryItem(id: String, values: List<String>) { calls += "gallery $values" }
        override fun closeCurrentFlexi() { calls += "close" }
    }

    /**
     * Two actions have onClick set and one does not. The expected calls show a click running link
     * and then customView, each preceded by an engage call, and TV focus running close.
     */
    private val actions = listOf(
        FlexiAction("link", arrayOf("https://club.example/tienda"), onClick = true),
        FlexiAction("customView", arrayOf("g1", "g2"), onClick = true),
        FlexiAction("close", null, onClick = false)
    )

    private fun show(calls: MutableList<String>): FlexiButtonComponent {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val overlay = Overlay(activity, calls)
        activity.setContentView(overlay)
        // This entry is set before proceed, and "{{team}}" is expected to read "Pumas". The entry
        // is never removed from the shared map.
        UseCaseModule.processVariables.variables["team"] = "Pumas"
        val button = FlexiButtonComponent(activity)
        button.proceed(
            FlexiElement(FlexiColumnKind.BUTTON, "Vamos {{team}}", actions = actions), true, null, null,
            FlexiMainComponent.FlexiPresentation(FlexiModel("f1", null, null)), Controller(calls)
        )
        overlay.addView(button)
        // Runs anything the component posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return button
    }

    @Test
    fun showsItsElementAndRunsTheClickActionsInOrder() {
        val calls = mutableListOf<String>()
        val button = show(calls)
        assertEquals("Vamos Pumas", button.childComponent.text.toString())
        assertEquals(false, button.childContentState.isLocked)

        button.childComponent.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The recorded line uses FlexiButtonAction's toString, so that must be value-based to
        // match. The link is expected to carry its one argument and 30.
        assertEquals(
            listOf(
                "engage true", "button f1 ${FlexiButtonAction("link", listOf("https://club.example/tienda"), 30)}",
                "engage true", "gallery [g1, g2]"
            ),
            calls
        )
    }

    /**
     * The television qualifier runs the test in TV UI mode, where focus rather than a click is
     * expected to fire the non-click action.
     */
    @Test
    @Config(qualifiers = "television")
    fun onTvFocusRunsTheOtherActions() {
        val calls = mutableListOf<String>()
        val button = show(calls)
        button.childComponent.requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("engage false", "close"), calls)
    }
}
